/*
 * Push-to-talk bindings: native start, stop and a login-status query, plus integer codes for
 * target types, login states and broadcast types.
 */
package hcvs.hcvsa;

public class PTTMoudle {
	
	public static final int PTT_TYPE_USER = 0 ;
    public static final int PTT_TYPE_DEPART = 1 ;
    public static final int PTT_TYPE_GROUP = 2 ;
    
    /**
     * Lists the target types as depart, user, group, which is not their numeric order of 1, 0, 2,
     * so index into this array instead of using a type value as an index.
     */
    public final static int ARRAY_PTT_TYPE[] = { PTT_TYPE_DEPART ,PTT_TYPE_USER, PTT_TYPE_GROUP} ;
   
    
    public static final int PTT_LOGIN_STATUS_NOLOGIN  = 0;
    public static final int PTT_LOGIN_STATUS_LOGING = 1;
    public static final int PTT_LOGIN_STATUS_LOGINED  = 2;
    
    public static final int BROADCAST_TYPE_USER = 10 ;
    public static final int BROADCAST_TYPE_DEPART = 11 ;
    public static final int BROADCAST_TYPE_GROUP = 12 ;
    /**
     * Each broadcast code is the matching PTT type code plus 10, and the array keeps the same
     * depart, user, group order as ARRAY_PTT_TYPE.
     */
    public final static int ARRAY_BROADCAST_TYPE[] = { BROADCAST_TYPE_DEPART ,BROADCAST_TYPE_USER, BROADCAST_TYPE_GROUP} ;
    
    
    public native boolean PTTStart(int type, int destID, int destType);
	
	public native void PTTStop();
	
	public native int GetPTTLoginStatus();
	
}

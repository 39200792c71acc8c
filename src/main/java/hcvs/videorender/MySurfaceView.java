/*
 * Manages one renderer SurfaceView and, in hardware mode, an AvcDecoder that draws to that view's
 * Surface. init creates the view once and registers a holder callback that rebuilds the decoder
 * when the surface is created and releases it when the surface is destroyed. decode forwards
 * compressed data to the decoder only after createAvDecoder has marked the object initialized. A
 * lock makes decoder creation and release run one at a time. The native pointer, channel id and 1
 * MiB direct buffer are only stored here for callers to read and set.
 */
package hcvs.videorender;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import hcvs.videocodec.AvcDecoder;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 管理单个SurfaceView及其解码器
 */
public class MySurfaceView
{
    /**
     * Allocates a 1048576-byte (1 MiB) direct buffer up front, whatever the decode mode.
     */
    public MySurfaceView(Context context, boolean useHardDecode){
        mContext = context;
        isHardDecode = useHardDecode;
        m_h264Buffer = ByteBuffer.allocateDirect(1048576);
    }

    /**
     * Closes the decoder when the object is collected, in case surfaceDestroyed never ran.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Makes createAvDecoder and releaseAvDecoder run one at a time; decode and the getters and
     * setters do not take it.
     */
    private ReentrantLock nativeFunctionLock = new ReentrantLock();

    /**
     * 是否初始化
     */
    private boolean isInit = false;

    /**
     * 是否使用硬解码播放
     */
    private boolean isHardDecode = false;

    /**
     * 硬解码对象
     */
    private AvcDecoder avcDecoder;

    /**
     * 视频渲染容器
     */
    private SurfaceView surfaceView;

    private SurfaceHolder surfaceHolder;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 本机对象指针
     */
    private long m_nativeObject;

    /**
     * VideoChannelId
     */
    private int m_channelid;

    /**
     * H264数据缓存
     */
    private ByteBuffer m_h264Buffer;

    /**
     * 初始化SurfaceView对象
     * @return SurfaceView，为空则初始化失败
     */
    public SurfaceView init(){
        //已经初始化过且surfaceView有值，不重复初始化，该方法可以放心的调用，在需要获取视图时调用该方法
        if(isInit && surfaceView != null) {
            // Returns the existing view, so repeated calls do not register a second holder
            // callback.
            return surfaceView;
        }

        //创建SurfaceView
        surfaceView = ViERenderer.CreateRenderer(mContext,true);
        // Renderer creation failed; isInit stays false so a later call tries again.
        if(surfaceView == null){
            isInit = false;
            return null;
        }

        surfaceHolder = surfaceView.getHolder();

        // The callback ties the decoder to the surface's lifetime: a new surface gets a new
        // decoder, and a destroyed surface releases it.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d("ffffffffff","开始创建createAvDecoder");
                reCreateAvDecoder();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                release();
            }
        });
        return surfaceView;
    }

    /**
     * Release runs first, so a decoder attached to an earlier Surface is closed and set to null
     * before createAvDecoder builds a fresh one and binds it to the current Surface.
     */
    public void reCreateAvDecoder(){
        //先释放再创建
        releaseAvDecoder();
        createAvDecoder();
    }

    /**
     * 创建硬件解码器
     */
    public void createAvDecoder(){
        //判断使用硬件还是软件解码
        try{
            nativeFunctionLock.lock();
            if(isHardDecode){
                Log.d("ffffffffff","开始创建createAvDecoder");
                //硬件解码
                if(avcDecoder == null)
                    avcDecoder = new AvcDecoder();
                // init runs only while m_init_ok is not 1; after reCreateAvDecoder the decoder is
                // new, so it is bound to the current Surface.
                if(avcDecoder.m_init_ok != 1){
                    avcDecoder.init(surfaceHolder.getSurface());
                }
            }else{
                //软件解码
                Log.d("ffffffffff","采用软解码");
            }
            // Set in soft mode too, so decode then passes the isInit check and returns -2 because
            // there is no decoder.
            isInit = true;
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            nativeFunctionLock.unlock();
        }
    }


    /**
     * 释放解码器
     */
    public void releaseAvDecoder(){
        try{
            nativeFunctionLock.lock();
            if(avcDecoder != null){
                avcDecoder.close();
                avcDecoder = null;
                // isInit is cleared only when a decoder existed; in soft mode it stays true after
                // release.
                isInit =false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            nativeFunctionLock.unlock();
        }
    }

    /**
     * 释放资源
     */
    public void release(){
        releaseAvDecoder();
    }

    /**
     * 解码数据
     * @param src 原始数据
     * @param srcOffset 原始本数据偏移量
     * @param srcLenght 源数据长度
     * @param outBuff 解码后数据缓存区，传null则不接受outBuff数据
     * @param outOffset 解码后数据偏移量
     * @return 解码器的返回值；未初始化返回-1，解码器为空返回-2
     */
    public int decode(byte[] src, int srcOffset, int srcLenght, byte[] outBuff, int outOffset){
        // -1 means createAvDecoder has not run; -2 means it ran but no decoder exists, as in soft
        // mode.
        if(!isInit) return -1;
        if(avcDecoder !=null){
            return avcDecoder.decode(src,srcOffset,srcLenght,outBuff,outOffset);
        }else {
            Log.d("MySurfaceView","avcDecoder = null");
            return -2;
        }
    }

    public static byte[] conver(ByteBuffer in){

        // Copies the bytes from position up to limit and moves position to limit. For example,
        // position 0 and limit 100 give a 100-byte array and leave position at 100. A read-only
        // buffer returns null, and its position is not moved.
        byte[] out = new byte[in.limit() - in.position()];

        if (in.isReadOnly())
            return null;

        in.get(out);

        return out;
    }

    public boolean isInit(){
        return isInit;
    }

    public long getM_nativeObject() {
        return m_nativeObject;
    }

    public void setM_nativeObject(long m_nativeObject) {
        this.m_nativeObject = m_nativeObject;
    }

    public int getM_channelid() {
        return m_channelid;
    }

    public void setM_channelid(int m_channelid) {
        this.m_channelid = m_channelid;
    }

    public ByteBuffer getM_h264Buffer() {
        return m_h264Buffer;
    }

    public void setM_h264Buffer(ByteBuffer m_h264Buffer) {
        this.m_h264Buffer = m_h264Buffer;
    }

    public AvcDecoder getAvcDecoder(){
        return avcDecoder;
    }

    /**
     * Replaces the reference without closing the previous decoder and without changing isInit.
     */
    public void setAvcDecoder(AvcDecoder mAvcDecoder){
        this.avcDecoder = mAvcDecoder;
    }

}

/*
 * Connects a native video layer to Android views that show decoded H.264 streams. The constructor
 * checks for hardware H.264 support, picks the decode mode, adds an AbsoluteLayout to the given
 * parent and initialises the native screen. Native code then calls OnRegisterH264Decoder once per
 * window, numbered 0, 1, 2 in turn. Each call creates a MySurfaceView and hands its ByteBuffer
 * back to native code, which fills that buffer and calls OnDecoderH264Data with the byte count.
 * View changes are posted through a Handler. nativeFunctionLock guards the list of views and their
 * native handles, which are shared between callbacks and the public decode switches.
 */
package hcvs.videorender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import hcvs.videocodec.AvcEncoder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 类名：VideoPlay2
 * 接收C++层的码流数据并解码显示
 */

public class VideoPlay2{
	// 窗口分辨率相关
	public int m_width = 0;
	public int m_height = 0; 
	/**
	 * Passed as the screen argument to OnScreenInit, OnScreenUnInit and
	 * OnRegisterH264HardDecodeOK, so every native call names the same screen.
	 */
	public int m_screen = 0; //  窗口唯一的标识
	// 硬/软解码相关
	public static final int VIDEO_SOFT_DECODE = 0;
	public static final int VIDEO_HARDWARE_DECODE = 1;
	/**
	 * Set once in the constructor from AvcEncoder.IsSupportH264HardDecode. StartHardDecode refuses
	 * to run when it is false.
	 */
	public boolean m_is_suport_hard_decode = false;// 是否是支持硬件解码的设备
	/**
	 * Shared by every window. Each MySurfaceView receives the value at the moment it is
	 * constructed, so a later change reaches views registered afterwards only through their own
	 * rebuild calls.
	 */
	public boolean m_is_use_hard_decode=false;// 是否使用硬件解码
	/**
	 * The message carries the width in arg1 and the height in arg2, and is forwarded to
	 * videoPlayEvent if one is set.
	 */
	public static final int ON_WINDOW_RESIZE = 501;
	public interface VideoPlayEvent {
		public void onWindowResize(int width,int height);
	}
	private VideoPlayEvent videoPlayEvent;
	public void setVideoPlayEvent(VideoPlayEvent v) {
		videoPlayEvent = v;
	}

	// 互斥
	private ReentrantLock nativeFunctionLock = new ReentrantLock();
	private AbsoluteLayout mLayout = null;private Context mContext = null;
	// UI线程消息机制
	private Handler myHandler = null;
	
    private long m_last_time_stamp = System.currentTimeMillis();
    private int m_preview_rate = 0;
	
	private VideoPlayLayout videoPlayLayout;
	/**
	 * A view's position in this list equals its window number; OnRegisterH264Decoder keeps that
	 * true by accepting only the next index.
	 */
	private List<MySurfaceView> mySurfaceViews;
	
	public VideoPlay2(Context context,ViewGroup wndLayout,int default_use_hard_decode) {
		this.mContext = context;		
		videoPlayLayout = new VideoPlayLayout();
		
		// UI线程消息机制初始化
		handlerInit();
		
		// 创建窗口布局
		mLayout = new AbsoluteLayout(context);
	
		// 是否是支持硬件解码的设备
		m_is_suport_hard_decode = false;
		if (AvcEncoder.IsSupportH264HardDecode()) {
			m_is_suport_hard_decode = true;
		}
		
		
		// 我们默认运行硬解码的   
		if (default_use_hard_decode == VIDEO_HARDWARE_DECODE && m_is_suport_hard_decode) {
			m_is_use_hard_decode = true;
			OnDefaultHardDecodeChanged(m_is_use_hard_decode); // 修改默认使用硬解码
		} else {
			m_is_use_hard_decode = false;
			OnDefaultHardDecodeChanged(m_is_use_hard_decode); // 修改默认使用软件解码
		}
		
		// 窗口大小
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
		    
	    // The layout must be attached before any message 53 adds surface views to it.
	    wndLayout.addView(mLayout);	
	    
	    mySurfaceViews = new ArrayList<MySurfaceView>();
	    
	    Log.i("VideoPlay","VideoPlayer::宽度="+display.getWidth() + ",高度=" + display.getHeight() + ",是否支持硬解码=" + m_is_suport_hard_decode + ",窗口号=" + m_screen);
		//初始化c++层 传入宽度、高度、是否支持硬解码
	    OnScreenInit(m_screen,display.getWidth(),display.getHeight(),m_is_suport_hard_decode);		
		
	}
	
	@SuppressLint("HandlerLeak") 
	/** UI线程消息机制初始化 */
	private void handlerInit(){
		// A Handler built without a Looper binds to the constructing thread's Looper, so the
		// constructor should run on the UI thread for the view changes below to be valid.
		myHandler = new Handler(){	
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch(what){
				    // Message 53 adds a registered SurfaceView filling the layout, so views
				    // created in native callbacks are attached on the handler's thread.
				    case 53:// 动态添加SurfaceView   			
				    	mLayout.addView((SurfaceView) msg.obj,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));				
				       break;
				    case ON_WINDOW_RESIZE:
				    	if (videoPlayEvent != null)
				    		videoPlayEvent.onWindowResize(msg.arg1,msg.arg2);
				    	break;
				}
			}	
		};	
	}

	/**
	 * The native screen is shut down first, so native code stops using the views. The views are
	 * then released under the lock.
	 */
	public void finalize() {
		Log.i("fff","finalize1111111111111111");
		Log.i("VideoPlay","finalize...1");
		long startTime = System.currentTimeMillis();
		// 停止当前会议
		OnScreenUnInit(m_screen);
		long time_elapse = System.currentTimeMillis() - startTime;
		Log.d("VideoPlay","会议停止333用时=" + time_elapse);
		Log.i("VideoPlay","finalize...2");
		// 加锁
		nativeFunctionLock.lock();
		//循环清空窗口
		for(int i=mySurfaceViews.size()-1;i>=0;i--)
		{
			MySurfaceView mySurfaceView = mySurfaceViews.get(i);
			if(mySurfaceView != null)
			{
				// 资源释放
				mySurfaceView.release();
				mySurfaceViews.remove(mySurfaceView);
			}
		}
		// 解锁
		nativeFunctionLock.unlock();
		Log.i("VideoPlay","finalize...100");
	}
	
	
	/******************************C++回调****************************/
	
	/**C++回调--注册码流数据*/
	public void OnRegisterH264Decoder(long nativeObject,int window,int width,int height){
		if(window < 0){
			return;
		}
		
		// 开始注册的窗口必须是顺延的
		if(window != mySurfaceViews.size()){
			Log.d("VideoPlay","OnRegisterH264Decoder 0000");
			return;
		}
		
		// The new view takes the current decode mode; init builds its SurfaceView before the lock
		// is taken.
		MySurfaceView mySurfaceView = new MySurfaceView(mContext,m_is_use_hard_decode); 
		SurfaceView surfaceView = mySurfaceView.init();	
		nativeFunctionLock.lock();
		mySurfaceViews.add(mySurfaceView);
		nativeFunctionLock.unlock();
		
		// UI线程消息处理--界面添加控件
		Message addUIMsg = new Message();
		addUIMsg.what = 53;
		addUIMsg.obj = surfaceView;
		myHandler.sendMessage(addUIMsg);
		
	    // UI线程消息处理--设置窗口宽高
		Message msg = new Message();
		m_width = width;
		m_height = height;
		msg.what = ON_WINDOW_RESIZE;
		msg.arg1 = m_width;
		msg.arg2 = m_height;
		myHandler.sendMessage(msg);
		
		Log.i("VideoPlay","c++注册到java播放类,nativeObject=" + nativeObject + "...window=" + window);
		
		// 互斥
		nativeFunctionLock.lock();
        // These checks only choose a log message; the handle is overwritten on the next statement
        // in every case.
        if(mySurfaceView.getM_nativeObject()!=0)
		{		  
		   if(mySurfaceView.getM_nativeObject()==nativeObject)
		   {
			   Log.i("VideoPlay","c++已经成功注册到java播放类了,nativeObject=" + nativeObject);
		   }		   
		   else
		   {
			   Log.i("VideoPlay","c++播放器注册时，java窗口已经被别的播放器中用了,nativeObject=" + nativeObject + ", nativeObject2=" + mySurfaceView.getM_nativeObject());
		   }
		}
        else {//未注册过
        	Log.i("VideoPlay","c++成功注册到java播放类,nativeObject=" + nativeObject);
		}
        
        mySurfaceView.setM_nativeObject(nativeObject);
        
        // --把h264 解码器以及存放数据的内存buffer 传递到c++
        OnRegisterH264HardDecodeOK(m_screen,window,nativeObject,mySurfaceView.getM_h264Buffer(), 1048576, mySurfaceView, m_is_use_hard_decode);
        
        // 解锁
        nativeFunctionLock.unlock();
	}
	
	/**C++回调--注销码流数据*/
	public void OnUnRegisterH264Decoder(long nativeObject){
		Log.i("VideoPlay","c++准备从java播放类注销,nativeObject=" + nativeObject + "...");
		// 加锁
		nativeFunctionLock.lock();
     
		// Matching views have their handle set to 0 but stay in the list, so the window numbers of
		// other views do not change.
		for(int i=0;i<mySurfaceViews.size();i++)
		{
			if(mySurfaceViews.get(i).getM_nativeObject() == nativeObject)
			{
				// 置零
				mySurfaceViews.get(i).setM_nativeObject(0);
				Log.i("VideoPlay","c++从java播放类注销成功,nativeObject=" + nativeObject + "...");
			}
		}
		
		// 解锁
		nativeFunctionLock.unlock();
	}
	
	/**C++回调--解码码流数据*/
	public void OnDecoderH264Data(int window,long nativeObject,int h264Size){
		if (window <0 )
			return;
		if (window >= mySurfaceViews.size())
			return;
		// Example: 1048575 bytes are decoded, but 1048576 bytes are silently dropped.
		if (h264Size >= 1048576)
			return;
		
		// 加锁
		nativeFunctionLock.lock();
		
		MySurfaceView mySurfaceView = mySurfaceViews.get(window);
		if (mySurfaceView != null)
		{
			try {
				if (mySurfaceView.getM_h264Buffer() != null) {
					byte[] h264Data = null;
					// ByteBuffer.array works only on array-backed buffers; otherwise its exception
					// is caught below and the frame is skipped.
					h264Data = mySurfaceView.getM_h264Buffer().array();
					if(h264Data != null){					
						mySurfaceView.decode(h264Data,0, h264Size,null,0);
						// The decoder's size is read after decoding, so a change such as 1280x720
						// to 1920x1080 posts one resize message; unchanged frames post nothing.
						if (m_width != mySurfaceView.getAvcDecoder().m_Width || m_height != mySurfaceView.getAvcDecoder().m_Height)
						{
							m_width  = mySurfaceView.getAvcDecoder().m_Width;
		    	   			m_height = mySurfaceView.getAvcDecoder().m_Height;
		    	   			 // UI线程消息处理--设置窗口宽高
		    	   			Message msg = new Message();
		    	   			msg.what = ON_WINDOW_RESIZE;
		    	   			msg.arg1 = m_width;
		    	   			msg.arg2 = m_height;
		    	   			myHandler.sendMessage(msg);
						}
			        }		    		  
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 解锁
		nativeFunctionLock.unlock();
	}
	
	/** C++回调：获取窗口大小 **/
	public int[] getWindowSize(int window) {
		// An out-of-range window returns null, while a view with no decoder returns {0, 0}.
		if (window < 0)
			return null;
		if (window >= mySurfaceViews.size())
			return null;
		int[] sizes = new int[2];

		MySurfaceView mySurfaceView = mySurfaceViews.get(window);
		nativeFunctionLock.lock();
		if (mySurfaceView != null && mySurfaceView.getAvcDecoder() != null) {
			sizes[0] = mySurfaceView.getAvcDecoder().m_Width;
			sizes[1] = mySurfaceView.getAvcDecoder().m_Height;
		}
		nativeFunctionLock.unlock();
		return sizes;
	}
	
	/************************对外调用接口****************************/
	
	/**是否开启软解码*/
	public void StartSoftDecode(int window){
		if (window < 0)
			return;
		if (window >= mySurfaceViews.size())
			return;
		// The handle is read before the decoder is stopped, so native code is told about the same
		// player whose decoder was replaced.
		long m_nativeObject = mySurfaceViews.get(window).getM_nativeObject();
		// 1.停止硬解码的播放 销毁各类资源		
		m_is_use_hard_decode=false;
		StopHardDecode(window);
		ReCreateSurfaceView(window);
		OnCurrentHardDecodeChanged(m_nativeObject, m_is_use_hard_decode);
	}
	
	/**是否开启硬解码*/
	public void  StartHardDecode(int window){
		if (window < 0)
			return;
		if (window >= mySurfaceViews.size())
			return;
		if(m_is_suport_hard_decode!=true)
			return;
		
		MySurfaceView mySurfaceView = mySurfaceViews.get(window);
		long m_nativeObject = mySurfaceView.getM_nativeObject();

		// 1.停止 销毁各类资源
		Log.i("VideoPlay","StartHardDecode...1");
		m_is_use_hard_decode=true;
		StopHardDecode(window);
		
		Log.i("VideoPlay","StartHardDecode...2");
		// 重建解码器
		try {
			nativeFunctionLock.lock();
			// The rebuild runs under the shared lock, so OnDecoderH264Data cannot decode with a
			// half-built decoder.
			mySurfaceView.reCreateAvDecoder();
			Log.i("VideoPlay","StartHardDecode...5");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			nativeFunctionLock.unlock();
		}
		ReCreateSurfaceView(window);
		OnCurrentHardDecodeChanged(m_nativeObject, m_is_use_hard_decode);	
	}
	
	  /**停止硬解码*/
	  private void StopHardDecode(int window) 
	  {		  
		   // The decoder is released under the shared lock; any exception is only printed, and the
		   // finally block always releases the lock.
		   if(window<0)
			   return;
		   if(window >= mySurfaceViews.size())
			   return;

		   Log.i("VideoPlay","StopHardDecode...1");
		   try {
			    nativeFunctionLock.lock();
				Log.i("VideoPlay","StopHardDecode...2");				
	            mySurfaceViews.get(window).releaseAvDecoder();
	            Log.i("VideoPlay","StopHardDecode...3");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				nativeFunctionLock.unlock();
			}		
	  }

	  /**重建指定窗口（当前无操作）*/
	  private void ReCreateSurfaceView(int window)
	  {
	  }
	  
	  /**刷新界面（当前无操作）*/
	  public void UIRefresh(int window){
	  }
	    
	  /**************************设置c++层信息*****************************/	
	  private native void OnScreenInit(int screen,int mWidth,int mHeight,boolean m_is_hard_decode);
	  /**
	   * Called from finalize before the Java-side views are released.
	   */
	  private native void OnScreenUnInit(int screen);
	  /** 是否使用硬解码*/
	  private native void OnDefaultHardDecodeChanged(boolean default_use_hard_code);
	  /** 是否使用硬解码 分别到窗口播放类对象*/	  
	  private native void OnCurrentHardDecodeChanged(long nativeObject,boolean is_use_hard_decode);	  
	  /** 硬解码注册成功的回调 包括解码器对象 以及存放数据的内存buffer*/
	  private native void OnRegisterH264HardDecodeOK(int screen,int window,long nativeObject,ByteBuffer h264Buffer,int bufferLen,Object decoderObj,boolean is_use_hard_decode);
}

/*
 * Lays out up to m_nMaxWindowNumber renderer SurfaceViews in an AbsoluteLayout added to the parent
 * view, one per channel. In hardware mode, each channel also gets an AvcDecoder and a 1 MiB direct
 * buffer. The native layer is informed at construction. It registers a player per channel through
 * OnRegisterH264Decoder, which hands it that channel's buffer and view. It then calls
 * OnDecoderH264Data, which copies the buffer, decodes it and posts resize notices to a Handler.
 * Switching between soft and hard decoding stops the channel's decoder, replaces its view and
 * tells the native side. A single lock guards the per-channel arrays.
 */
package hcvs.videorender;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import hcvs.hcvca.bean.MonitorWindow;
import hcvs.videocodec.AvcDecoder;
import hcvs.videocodec.AvcEncoder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A single callback object serves every holder; surfaceCreated finds the channel by comparing
 * holder identity.
 */
public class VideoPlay implements SurfaceHolder.Callback {
    public static final int VIDEO_SOFT_DECODE = 0;		/* 软件解码 */
    public static final int VIDEO_HARDWARE_DECODE = 1;	/* 硬件解码 */

    /**
     * Message code posted to myHandler, carrying the width in arg1 and the height in arg2.
     */
    public static final int ON_WINDOW_RESIZE = 501;

    public int m_width = 0;	/*视频宽度*/
    public int m_height = 0;	/*视频高度*/
    public int m_h264DecoderNumber = 1;	/* 硬解码器的数量*/
    /**
     * Sets the length of every per-channel array; with the value 1 there is exactly one channel,
     * index 0.
     */
    public int m_nMaxWindowNumber = 1;	/* 最大窗口数量 */
    /**
     * Bounds only OnRegisterH264Decoder; the other channel methods check against
     * m_nMaxWindowNumber.
     */
    public int m_nCurrentWindowNumber = 1;	/* 当前窗口数量 */
    private Context mContext = null;		/*  context  */
    private AvcDecoder[] m_h264Decoder = null;
    private ByteBuffer[] m_h264Buffer = null;
    private VideoPlayEvent videoPlayEvent;
    /**
     * Native player address per channel; 0 marks a channel with no registered player.
     */
    private long[] m_nativeObject = null;
    public int[] m_channelid = null;
    public int m_screen = 0;

    /**
     * 判断是否支持硬解码
     */
    public boolean m_is_suport_hard_decode = false;
    /**
     * 判断解码模式是否为硬解码
     */
    public boolean m_is_use_hard_decode = false;

    /**
     * 视频渲染容器
     */
    public SurfaceView[] m_videoView;

    public SurfaceHolder[] m_videoViewHolder;

    private ReentrantLock nativeFunctionLock = new ReentrantLock();

    private AbsoluteLayout mLayout = null;

    private VideoPlayLayout videoPlayLayout;

    private Handler myHandler = null;

    private long m_last_time_stamp = System.currentTimeMillis();

    private int m_preview_rate = 0;

    /**
     * 构造方法
     */
    public VideoPlay(Context context, ViewGroup pre, int mode){
        mContext = context;
        videoPlayLayout = new VideoPlayLayout();

        // Handler() without a Looper binds to the constructing thread's Looper, so resize
        // callbacks run on that thread.
        handlerInit();
        mLayout = new AbsoluteLayout(context);

        // 判断是否支持硬解码
        m_is_suport_hard_decode = false;
        if (AvcEncoder.IsSupportH264HardDecode()) {
            m_is_suport_hard_decode = true;
        }
        //支持硬解码并且使用硬解码
        if ((mode == VIDEO_HARDWARE_DECODE) && m_is_suport_hard_decode) {
            m_is_use_hard_decode = true;
            OnDefaultHardDecodeChanged(true);
        } else {
            m_is_use_hard_decode = false;
            OnDefaultHardDecodeChanged(false);
        }

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        nativeFunctionLock.lock();
        m_videoView = new SurfaceView[m_nMaxWindowNumber];
        m_videoViewHolder = new SurfaceHolder[m_nMaxWindowNumber];
        m_h264Decoder = new AvcDecoder[m_nMaxWindowNumber];
        m_h264Buffer = new ByteBuffer[m_nMaxWindowNumber];
        m_nativeObject = new long[m_nMaxWindowNumber];
        m_channelid = new int[m_nMaxWindowNumber];

        // The layout joins the parent first; each created view is then added to the layout and its
        // holder gets this callback.
        pre.addView(mLayout);
        for(int i = 0; i < m_nMaxWindowNumber; i++){
            m_nativeObject[i] = 0;
            //硬件解码初始化
            if (m_is_suport_hard_decode && m_is_use_hard_decode) {
                m_h264Buffer[i] = ByteBuffer.allocateDirect(1048576);
                m_h264Decoder[i] = new AvcDecoder();
            }

            m_videoView[i] = ViERenderer.CreateRenderer(mContext,true);
            if(m_videoView[i] == null)
            {
                Log.i("VideoPlay", "Create GLSurfaceView is null!");
                // A failed renderer leaves both the view and its holder null for this channel.
                continue;
            }
            Log.i("VideoPlay", "Create GLSurfaceView is ok!");
            mLayout.addView(m_videoView[i]);
            m_videoViewHolder[i] = m_videoView[i].getHolder();
            m_videoViewHolder[i].addCallback(this);
        }
        nativeFunctionLock.unlock();

        //传递给c++层
        Log.i("VideoPlay","VideoPlayer::宽度=" + display.getWidth() + ",高度=" + display.getHeight() + ",是否支持硬解码=" + m_is_suport_hard_decode + ",窗口号=" + m_screen);
        // Reports the support flag, not the chosen mode, together with the display size.
        OnScreenInit(m_screen,display.getWidth(),display.getHeight(),m_is_suport_hard_decode);
    }

    public void setVideoPlayEvent(VideoPlayEvent event){
        this.videoPlayEvent = event;
    }

    /**
     * Window rectangles come from the layout's measured size, so results depend on the layout
     * having been measured. Views beyond the window count are hidden. If there are fewer views
     * than windows, nothing changes.
     */
    public void UIRefresh(int vml){
        videoPlayLayout.setVmlByKey(vml);
        ArrayList<MonitorWindow> windows = videoPlayLayout.getWindow(mLayout.getMeasuredWidth(), mLayout.getMeasuredHeight());
        if (m_videoView.length < windows.size() ){
            //m_videoView.length不够用
            return;
        } else if (m_videoView.length > windows.size()) {
            //占用或多余的隐藏
            for (int i = windows.size() ; i < m_videoView.length; i++){
                m_videoView[i].setVisibility(View.GONE);
            }
        }

        //刷新显示数目可用的控件
        for (int i = 0; i < windows.size(); i++){
            Rect rec = windows.get(i).getRect();
            // Each rectangle is inset by 2 px on every side: (0,0,400,300) becomes a 396×296 view
            // at (2,2).
            int w = rec.right - rec.left - 4;
            int h = rec.bottom - rec.top - 4;
            int x = rec.left + 2;
            int y = rec.top + 2;

            AbsoluteLayout.LayoutParams params =  new AbsoluteLayout.LayoutParams(w, h, x, y);


            SurfaceView surfaceView = m_videoView[i];
            surfaceView.setVisibility(View.VISIBLE);
            surfaceView.setLayoutParams(params);
        }
    }

    private void handlerInit(){
        myHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if(msg.what == ON_WINDOW_RESIZE) {
                    if(videoPlayEvent != null)
                        videoPlayEvent.onWindowResize(msg.arg1,msg.arg2);
                }
            }
        };
    }

    public interface VideoPlayEvent{
        /**
         * 视频分辨率变化时会通知此回调方法
         */
        public void onWindowResize(int w,int h);
    }

    /**
     * 析构函数
     */
    public void finalize(){
        // Overrides Object.finalize, so the GC calls it again after the explicit call: by then
        // everything is released.
        if (m_videoView == null) return;
        Log.i("fff","finalize1111111111111111");
        Log.i("VideoPlay","finalize...1");
        long tm1 = System.currentTimeMillis();
        // The native screen is uninitialized first, while the buffers and decoders it was given
        // still exist.
        OnScreenUnInit(m_screen);
        Log.d("VideoPlay","会议停止333用时=" + (System.currentTimeMillis() - tm1));
        Log.i("VideoPlay","finalize...2");
        nativeFunctionLock.lock();
        for(int i =0;i<m_nMaxWindowNumber;i++){
            if(m_h264Decoder[i] != null){
                Log.i("VideoPlay","finalize...3");
                m_h264Decoder[i].close();
            }
            // Removing the callback stops surfaceCreated from being invoked for this channel
            // again.
            if(m_videoViewHolder[i] != null)
                m_videoViewHolder[i].removeCallback(this);

            m_h264Buffer[i] = null;
            m_h264Decoder[i] = null;
            m_videoViewHolder[i] = null;
            m_videoView[i] = null;
            m_channelid[i] = 0;
        }
        m_nativeObject = null;
        // A null m_videoView makes the guard at the top return on any later finalize call.
        m_videoView = null;
        m_videoViewHolder = null;
        m_h264Decoder = null;
        m_h264Buffer = null;

        nativeFunctionLock.unlock();
        Log.i("VideoPlay","finalize...100");
    }


    /**
     * surfaceview创建回调
     */
    public void surfaceCreated(SurfaceHolder holder){
        Log.i("VideoPlay","surfaceCreated...1");
        //如果是Surface View的重新创建，需要重新初始化硬解码器
        if(m_is_suport_hard_decode && m_is_use_hard_decode){
            try{
                Log.i("VideoPlay","surfaceCreated...2,holder=" + holder);
                nativeFunctionLock.lock();
                for(int i =0;i<m_nMaxWindowNumber;i++){
                    Log.i("VideoPlay","surfaceCreated...2,m_videoViewHolder[i]=" + m_videoViewHolder[i] + ",m_h264Decoder[i]" + m_h264Decoder[i]);
                    if(m_videoViewHolder[i] == holder){
                        if(m_h264Decoder[i] != null) {
                            Log.i("VideoPlay","surfaceCreated...3");
                            m_h264Decoder[i].init(m_videoViewHolder[i].getSurface());
                        }
                        break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally{
                nativeFunctionLock.unlock();
            }
        }
        Log.i("VideoPlay","surfaceCreated...100");
    }

    /**
     * surfaceview destory回调
     */
    public void surfaceDestroyed(SurfaceHolder holder){
    }

    /**
     * surfaceview尺寸改变回调
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
    }

    /**
     * C++层调用注册方法,用于注册到Java
     * @param nativeobject 本机播放器对象的地址指针
     * @param channelid 窗口号
     * @param w 宽
     * @param h 高
     */
    public void OnRegisterH264Decoder(long nativeobject, int channelid, int w,  int h){
        if(channelid < 0) return;
        // Stricter than the other methods: with m_nCurrentWindowNumber 1, channelid 1 returns
        // here.
        if(channelid >= m_nCurrentWindowNumber)	return;
        //如果SurfaceView为空，返回
        if(m_videoView[channelid] == null) return;

        //向Java主线程发出窗口尺寸的通知
        Message msg = new Message();
        // The size is stored and the resize notice is posted before the lock is taken.
        m_width = w; m_height = h;
        msg.what = ON_WINDOW_RESIZE;
        msg.arg1 = m_width; msg.arg2 = m_height;
        myHandler.sendMessage(msg);

        //写入到相关日志
        Log.i("VideoPlay","c++注册到java播放类,nativeObject=" + nativeobject + "...window=" + channelid);

        nativeFunctionLock.lock();
        // A slot already held by another player is only logged; the new pointer overwrites it
        // below.
        if(m_nativeObject[channelid] != 0){
            if(m_nativeObject[channelid] == nativeobject)
                Log.i("VideoPlay","c++已经成功注册到java播放类了,nativeObject=" + nativeobject);
            else
                Log.i("VideoPlay","c++播放器注册时，java窗口已经被别的播放器中用了,nativeObject=" + nativeobject + ", nativeObject2=" + m_nativeObject[channelid]);
        }else{
            Log.i("VideoPlay","c++成功注册到java播放类,nativeObject=" + nativeobject);
        }
        //更新数据
        m_nativeObject[channelid] = nativeobject;
        // Hands native code the channel's buffer, which is null in soft mode, its 1048576-byte
        // size, the view and the mode, so it can fill the buffer and call OnDecoderH264Data.
        OnRegisterH264HardDecodeOK(m_screen,channelid,nativeobject,m_h264Buffer[channelid],1048576,m_videoView[channelid], m_is_use_hard_decode);

        nativeFunctionLock.unlock();
    }

    /**
     * C++层 将注册的对象由java类清除
     * @param nativeobject 本机播放器对象的地址指针
     */
    public void OnUnRegisterH264Decoder(long nativeobject){
        // Clears every slot holding this pointer; an unknown pointer changes nothing.
        Log.i("VideoPlay","c++准备从java播放类注销,nativeObject=" + nativeobject + "...");
        nativeFunctionLock.lock();
        for(int i = 0;i < m_nMaxWindowNumber; i++){
            if(m_nativeObject[i] == nativeobject){
                m_nativeObject[i] = 0;
                Log.i("VideoPlay","c++从java播放类注销成功,nativeObject=" + nativeobject + "...");
            }
        }
        nativeFunctionLock.unlock();
    }

    /**
     * 解码 h264数据
     * @param channelid
     * @param nativeobject
     * @param h264DataLength
     */
    public void OnDecoderH264Data(int channelid,long nativeobject, int h264DataLength){
        if(channelid < 0) return;
        if(channelid >= m_nMaxWindowNumber)	return;
        // Lengths from 1048576 upward are dropped, so the length always fits inside the buffer.
        if(h264DataLength >= 1048576) 	return;

        nativeFunctionLock.lock();;
        try{
            if(m_h264Buffer[channelid] != null && m_h264Decoder[channelid] != null){
                // conver copies from position to limit, not just h264DataLength bytes. With
                // position 0 and limit 1048576, it copies the full 1 MiB and leaves position at
                // 1048576. flip then sets limit to 1048576 and position to 0, ready for the next
                // call. decode reads only the first h264DataLength bytes of the copy.
                byte[] data = conver(m_h264Buffer[channelid]);
                m_h264Buffer[channelid].flip();
                if(data != null){
                    m_h264Decoder[channelid].decode(data,0,h264DataLength,null,0);
                    //如果长宽有改变，发出通知
                    if(m_width != m_h264Decoder[channelid].m_Width || m_height != m_h264Decoder[channelid].m_Height){
                        m_width = m_h264Decoder[channelid].m_Width;
                        m_height = m_h264Decoder[channelid].m_Height;
                        Message msg = new Message();
                        msg.what = ON_WINDOW_RESIZE;
                        msg.arg1 = m_width;
                        msg.arg2 = m_height;
                        myHandler.sendMessage(msg);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        nativeFunctionLock.unlock();
    }

    /**
     * 字节缓冲区转换成byte数组
     * @param in
     * @return
     */
    public static byte[] conver(ByteBuffer in){
        // Copies position through limit and advances position; a read-only buffer yields null
        // without moving position.
        byte[] out = new byte[in.limit() - in.position()];
        if(in.isReadOnly()){
            return null;
        }else{
            in.get(out);
            return out;
        }
    }

    /**
     * 得到窗口的长宽
     * @param channelid
     * @return
     */
    public int[] getWindowSize(int channelid){
        // An out-of-range channel gives null; a channel without a decoder gives {0, 0}.
        if(channelid < 0) return null;
        if(channelid >= m_nMaxWindowNumber)	return null;
        int[] size = new int[2];
        nativeFunctionLock.lock();
        if(m_h264Decoder != null && m_h264Decoder.length > channelid && m_h264Decoder[channelid] != null){
            size[0] = m_h264Decoder[channelid].m_Width;
            size[1] = m_h264Decoder[channelid].m_Height;
        }
        nativeFunctionLock.unlock();
        return size;
    }

    /**
     * 开始软件解码
     * @param channelid
     */
    public void StartSoftDecode(int channelid){
        if(channelid < 0) return;
        if(channelid >= m_nMaxWindowNumber)	return;
        // The pointer is read before StopHardDecode clears the slot, so the native side is still
        // told which player changed.
        long nativeobject = m_nativeObject[channelid];
        // The flag is shared by all channels; surfaceCreated reads it for every holder.
        m_is_use_hard_decode = false;
        StopHardDecode(channelid);
        ReCreateSurfaceView(channelid);
        OnCurrentHardDecodeChanged(nativeobject,false);
    }

    /**
     * 开始硬件解码
     * @param channelid
     */
    public void StartHardDecode(int channelid){
        if(channelid < 0) return;
        if(channelid >= m_nMaxWindowNumber)	return;
        // Hardware decoding is never enabled on a device that reports no support.
        if(!m_is_suport_hard_decode)	return;
        long nativeobject = m_nativeObject[channelid];
        Log.i("VideoPlay","StartHardDecode...1");
        m_is_use_hard_decode = true;
        // StopHardDecode already closes and nulls the decoder and zeroes the registration. The
        // close below therefore finds null. The native player must register again to receive the
        // new buffer.
        StopHardDecode(channelid);
        Log.i("VideoPlay","StartHardDecode...2");
        try{
            nativeFunctionLock.lock();
            if(m_h264Decoder[channelid] != null){
                m_h264Decoder[channelid].close();
            }
            Log.i("VideoPlay","StartHardDecode...3");
            m_h264Buffer[channelid] = null;
            m_h264Decoder[channelid] = null;

            m_h264Buffer[channelid] = ByteBuffer.allocateDirect(1048576);
            m_h264Decoder[channelid] = new AvcDecoder();

            Log.i("VideoPlay","StartHardDecode...4");
            Log.i("VideoPlay","StartHardDecode...5");
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            nativeFunctionLock.unlock();
        }
        // The flag is already true, so the new view's surfaceCreated binds the fresh decoder to
        // its Surface.
        ReCreateSurfaceView(channelid);
        OnCurrentHardDecodeChanged(nativeobject,true);
    }

    /**
     * 停止硬件解码
     * @param channelid
     */
    private void StopHardDecode(int channelid){
        if(channelid < 0) return;
        if(channelid >= m_nMaxWindowNumber)	return;

        Log.i("VideoPlay","StopHardDecode...1");
        try{
            nativeFunctionLock.lock();
            Log.i("VideoPlay","StopHardDecode...2");
            if(m_h264Decoder[channelid] != null){
                m_h264Decoder[channelid].close();
            }

            m_h264Buffer[channelid] = null;
            m_h264Decoder[channelid] = null;
            // Stopping also drops the channel's native registration.
            m_nativeObject[channelid] = 0;

            Log.i("VideoPlay","StopHardDecode...3");
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            nativeFunctionLock.unlock();
        }
    }

    /**
     * 重新创建SurfaceView
     * @param channelid
     */
    private void ReCreateSurfaceView(int channelid){
        // Runs without the lock. The replacement view is added with default layout parameters, so
        // UIRefresh must run again to size and place it.
        if(channelid < 0) return;
        if(channelid >= m_nMaxWindowNumber)	return;

        Log.i("VideoPlay","ReCreateSurfaceView...1");
        try{
            Log.i("VideoPlay","ReCreateSurfaceView...2");
            if(m_videoViewHolder[channelid] != null){
                // The callback is removed before the old view is dropped, so its surface events no
                // longer reach this object.
                m_videoViewHolder[channelid].removeCallback(this);
            }
            if(m_videoView[channelid] != null){
                Log.i("VideoPlay","ReCreateSurfaceView...3");
                // The old view is hidden and removed from the layout.
                m_videoView[channelid].setVisibility(View.GONE);
                mLayout.removeView(m_videoView[channelid]);
            }
            Log.i("VideoPlay","ReCreateSurfaceView...4");

            m_videoViewHolder[channelid] = null;
            m_videoView[channelid] = null;

            m_videoView[channelid] = ViERenderer.CreateRenderer(mContext,true);
            if(m_videoView[channelid] != null){
                Log.i("VideoPlay","ReCreateSurfaceView...5");
                mLayout.addView(m_videoView[channelid]);
                m_videoViewHolder[channelid] = m_videoView[channelid].getHolder();
                m_videoViewHolder[channelid].addCallback(this);
                Log.i("VideoPlay","ReCreateSurfaceView...6,getHolder=%d" + m_videoViewHolder[channelid]);
            }
            Log.i("VideoPlay","ReCreateSurfaceView...7");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    //和c++层相关接口
    private native void OnScreenInit(int screen, int width, int height,boolean is_surport_hard_decode);
    private native void OnScreenUnInit(int screen);
    /**
     * Passes native code the channel buffer, its size, the view and the decode mode after a player
     * registers.
     */
    private native void OnRegisterH264HardDecodeOK(int screen,int channelid,long nativeobject,ByteBuffer h264Buffer,int h264BufferSize,Object videoView, boolean is_use_hard_decode);
    private native void OnDefaultHardDecodeChanged(boolean is_use_hard_decode);
    /**
     * Tells the native player identified by nativeobject which decode mode its channel now uses.
     */
    private native void OnCurrentHardDecodeChanged(long nativeobject, boolean is_use_hard_decode);
}

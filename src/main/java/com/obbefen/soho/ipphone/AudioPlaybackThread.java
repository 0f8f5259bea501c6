/*
 * Plays 16-bit mono PCM through an AudioTrack on a dedicated thread. doInit must run before
 * start(): it sizes the track buffer from getMinBufferSize, creates the track in streaming mode
 * and creates the queue, and run() then calls play() and enters its loop. doWrite copies each
 * caller buffer into the shared Vector and interrupts the thread, so the loop wakes and drains the
 * queue, oldest first, into the track. doQuit sets the stop flag that the loop checks, releases
 * the track and drops the queue.
 */
package com.obbefen.soho.ipphone;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.util.Vector;

public class AudioPlaybackThread extends Thread 
{
	final String TAG = "AudioPlaybackThread";
    short[] m_out_buffer;
    /**
     * Track buffer size in bytes, as reported by getMinBufferSize for the current rate.
     */
    int m_out_buf_size;
    AudioTrack m_out_trk;
    /**
     * Pending sample blocks: doWrite adds them from caller threads and run removes them; each
     * Vector method is synchronized on its own.
     */
    Vector<short[]> queue;    
    /**
     * Loop-exit flag for run(): doInit clears it and doQuit sets it.
     */
    Boolean isstop;
    /**
     * Replaced by the argument to doInit.
     */
    int sampleRate = 8000;
    /**
     * Makes repeated doInit or doQuit calls do nothing, and makes the run loop skip writing while
     * playback is closed.
     */
    boolean playbackOpened = false;
        
    /**
     * Only acts while playback is open. flush discards unplayed data before stop and release, and
     * afterwards m_out_trk and queue are null, which the null checks in run's loop allow for.
     */
    public synchronized void doQuit()
    {
    	Log.d(TAG, "doQuit()---Enter");
        if(playbackOpened)
        {
        	playbackOpened = false;
            isstop = true;
            Log.d(TAG, "doQuit()---stop thread");
            try
            {
                m_out_trk.flush();
                m_out_trk.stop();
                m_out_trk.release();        
                m_out_trk = null;
            } 
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                Log.d(TAG, "doQuit()---IllegalStateException");
                m_out_trk.release();
                m_out_trk = null;
            }
            queue.clear();
            queue = null;
        }
        Log.d(TAG, "doQuit()---Leave");
    }
    
    /**
     * A second call while playback is open keeps the first track, even if the rate differs.
     */
    public void doInit(int playbackSampleRate)
    {    	
    	Log.d(TAG, "doInit()---Enter");
    	if(playbackOpened == false)
    	{
	        //创建AudioTrack    
	    	
	        this.sampleRate = playbackSampleRate;
	        
	        m_out_buf_size = AudioTrack.getMinBufferSize(playbackSampleRate,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
	        Log.d(TAG, "m_out_buf_size=" + Integer.toString(m_out_buf_size));
	        boolean isGalaxy = false;

	        
	        // This brand and device test only selects which log line is written; the stream type
	        // below is chosen by isGalaxy.
	        if(Build.BRAND.equals("Samsung")|| (Build.BRAND.equals("samsung") && (Build.DEVICE.startsWith("GT-I9000") || Build.DEVICE.startsWith("GT-I9100"))) )
	        {
	        	Log.d(TAG, "new AudioTrack(STREAM_MUSIC");
	        }
	        else
	        {	        
	            Log.d(TAG, "new AudioTrack(STREAM_VOICE_CALL");
	        }
	        Log.d(TAG, Build.DEVICE);
	        // MODE_STREAM means samples are pushed through write() as they arrive instead of being
	        // loaded all at once.
	        m_out_trk = new AudioTrack(isGalaxy?AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL, 
	        		sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,  
	        		m_out_buf_size, AudioTrack.MODE_STREAM);
	        isstop = false;
	        
	        Log.d(TAG, "doInit()---new");
	       
	        playbackOpened = true;
	        
	        queue = new Vector<short[]>();	        
    	} 
        Log.d(TAG, "doInit()---Leave");
    }
	    
	 /**
	  * Copies only the first shortsInBuffer samples, so the caller may reuse its array at once;
	  * for example 160 samples at 8000 Hz is 20 ms of audio.
	  */
	 void doWrite(short[] audioPlayBackBuffer , int shortsInBuffer )
	 {
	     // queue a copy for playback and wake the playback loop
	     short[] b = new short[shortsInBuffer];
	     System.arraycopy(audioPlayBackBuffer,0,b,0,shortsInBuffer);
	     queue.add(b);
	     interrupt();		     
	  }

    public void run() 
    {
        // Audio priority lets the thread get CPU time ahead of normal threads, so the track is
        // refilled on time.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);       
        
        try
        {
            if(m_out_trk != null )
                m_out_trk.play();
            else
            	Log.d(TAG, "ERROR call play when AudioTrack has not been instanced");
        } catch (IllegalStateException e1)
        {
        	String type ="STREAM_VOICE";       	
            Log.d(TAG,"exception for stream type " + type + " : " + e1);
        }
        
        while(!isstop)
        {
            // joining itself blocks until doWrite() interrupts this thread
            try
            {
                join();
            }
            catch (InterruptedException e) { }    

            // A wake-up that comes while playback is closed writes nothing and returns to waiting.
            if(playbackOpened == false || m_out_trk == null)
            	continue;
            
            // In stream mode each write blocks until the whole block is handed to the track, so
            // this loop runs at playback speed.
            while(m_out_trk != null && queue != null && queue.size()>0)
            {
                try
                {
                    short[] s = null;
                    if(queue!= null)
                    {
                        // The block stays at the head of the queue while it is written and is
                        // removed only afterwards; if write throws, removal is skipped and the
                        // same block is tried again.
                        s = queue.get(0);
                        if(m_out_trk != null)
                            m_out_trk.write(s, 0,s.length);
                    }
                    if(queue!= null)
                    	queue.remove(0);
                } 
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.d(TAG, "audioPlaybackThread error...");
                }
            }
        }      
        Log.d(TAG, "after run()" );
    }
}

/*
 * Runs one recognize-and-translate pass off the UI thread and reports the result to a Handler. The
 * caller stores a YUV frame and a screen touch point with PrepareYUVdata, then starts the thread.
 * run maps the point into frame coordinates and asks ScanTransApp to recognize the word there. It
 * maps the word's box back to screen coordinates, fetches short and detailed translations, and
 * posts all of it in a Bundle under ENGINE_RETURN_MESSAGE.
 */
package android.ScanTranscidian;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class CallEngineThread extends Thread
{
	/**
	 * Message.what value the receiving Handler uses to recognise a finished pass.
	 */
	public static final int ENGINE_RETURN_MESSAGE = 100;
	/**
	 * Touch point in screen coordinates; -1 until a Prepare method sets it.
	 */
	int    mPosx = -1;
	int    mPosy = -1;
	/**
	 * Size of the analysed image; together with mScreenWidth and mScreenHeight it drives both
	 * coordinate mappings, so it must be set before run.
	 */
	int    mBitmapWidth = 0;
	int    mBitmapHeight = 0;
	Bitmap mBitmap = null;
	Handler mHandler = null;
	ScanTransApp mApp = null;
	int          mScreenWidth = -1;
	int          mScreenHeight = -1;
	byte[] mYUVdata = null;
	int  mYUVwidth = 0;
	int  mYUVheight = 0;
	public CallEngineThread(ScanTransApp App, Handler Hander, int ScreenWidth, int ScreenHeight)
	{
		mHandler = Hander;
		mApp = App;
		mScreenWidth = ScreenWidth;
		mScreenHeight = ScreenHeight;
	}
	
    public void PrepareAnalyze(Bitmap Bmp, int PosX, int PosY)
    {
    	mPosx = PosX;
    	mPosy = PosY;
    	mBitmap = Bmp;
    	if (mBitmap != null)
    	{
    		mBitmapWidth = mBitmap.getWidth();
    		mBitmapHeight = mBitmap.getHeight();
    	}
    }
    
    public void PrepareYUVdata(byte[] data, int Width, int Height, int PosX, int PosY)
    {
    	mYUVdata = data;
    	mYUVwidth = Width;
    	mYUVheight = Height;
    	// The frame size doubles as the image size for coordinate mapping; the PrepareAnalyze call
    	// below passes a null bitmap, which leaves these values unchanged.
    	mBitmapWidth = Width;
		mBitmapHeight = Height;
		PrepareAnalyze(null, PosX, PosY);
    }
    
    /**
     * Scales a screen point into image coordinates with integer math, multiplying before dividing
     * to keep precision; screen 480x800, image 640x480 and point (240,400) give (320,240).
     */
    public Point mapPointForEngine(int x,int y)
	{
    	Point pt = new Point();
    	int ex = mScreenWidth;
    	int ey = mScreenHeight;
    	int gx = mBitmapWidth;
    	int gy = mBitmapHeight;
	
    	pt.x = gx * x / ex;
    	pt.y = gy * y / ey;

    	return pt;
	}

    /**
     * Inverse of mapPointForEngine: takes image coordinates back to screen coordinates so the word
     * box can be drawn over the preview.
     */
    private Point mapPointForDraw(int x,int y)
	{
    	Point pt = new Point();
    	int ex = mScreenWidth;
    	int ey = mScreenHeight;
    	int gx = mBitmapWidth;
    	int gy = mBitmapHeight;
	
    	pt.x = ex * x / gx;
    	pt.y = ey * y / gy;

		return pt;
	}
    
    /**
     * Returns the index in linetext of the pos-th non-space character, counting from 0; for "a b"
     * and pos 1 it returns 2. If there are too few non-space characters it returns 0.
     */
    private int getPosFillSpace(String linetext, int pos)
    {
        String str1;
        int oripos = 0;
        int count = 0;
        
        for (int i = 0;i < linetext.length();i++)
        {
            str1 = linetext.substring(i,i + 1);
            if (str1.compareTo(" ") != 0)
            {
                if (count == pos)
                {
                    oripos = i;
                    break;
                }
                count ++;
            }
        }
        return oripos;
    }
    
    
    /**
     * Counts the non-space characters before index oripos, giving that index's position in the
     * text with spaces removed; for "a b" and 2 it returns 1. An index past the end gives -1.
     */
    private int getPosSkipSpace(String linetext, int oripos)
    {
        String str;
        int count = 0;
 
        if (oripos > linetext.length() - 1)
        {
            count =  - 1;
            return count;
        }
        
        for (int i = 0;i < oripos;i++)
        {
             str = linetext.substring(i,i + 1);
             if (str.compareTo(" ") == 0)
             {
                 count ++;
             }
        }

        return (oripos - count);
    }
  
	@Override public void run()
    {
		String wordname = null;
		Rect wordrect = null;
		String translation = null;
		String detail = null;
		
		//Need Transform to get the position
		Point pt = mapPointForEngine(mPosx, mPosy);
		String linetext;
		Rect rect;

		// The point is in frame coordinates here, matching the frame size passed with it.
		linetext = mApp.ExtractFromPoint(mYUVdata, mYUVwidth, mYUVheight,pt);

		if (linetext != null && linetext.length() > 0)
		{
			// Box of the word just recognized, in image coordinates; both corners are mapped into
			// screen space and written back into the same Rect.
			rect = mApp.GetFocusWordRectPos();
			Point ptp = mapPointForDraw(rect.left, rect.top);
			Point ptq = mapPointForDraw(rect.right, rect.bottom);
			rect.set(ptp.x,ptp.y,ptq.x,ptq.y);

			translation = mApp.TranslateWord(linetext);

			detail = mApp.TranslateDetail(linetext);

			wordname = linetext;
			wordrect = rect;
		}
        
        //Send message to main thread
		Bundle b = new Bundle();
		b.putString("wordname", wordname);
		b.putString("translation", translation);
		b.putString("detail", detail);
		
		// When no word was found every rect key is -1, so the receiver can tell that case from a
		// real box.
		if (wordrect == null)
		{
			wordrect = new Rect();
			wordrect.set(-1,-1,-1,-1);
		}
		b.putInt("left", wordrect.left);
		b.putInt("right", wordrect.right);
		b.putInt("top", wordrect.top);
		b.putInt("bottom", wordrect.bottom);
		
		Message msg = new Message();
		msg.what = ENGINE_RETURN_MESSAGE;	
		
		msg.setData(b);
		
		// sendMessage delivers on the Handler's own thread, so the receiver can update views from
		// there.
		if (mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
    }

}

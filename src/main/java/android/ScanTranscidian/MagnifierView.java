/*
 * Shows an image across the whole view and adds a touch-driven circular magnifier. setBitmap
 * stores the image and builds an oval drawable whose shader is a copy scaled up by FACTOR. Touches
 * drive showMagnifier, which moves that shader so the touched spot sits at the lens centre and
 * places the lens just above the finger. onDraw then paints the image, border, lens and crosshair.
 * Press start, release and single taps are passed on to a MagnifierViewListener.
 */
package android.ScanTranscidian;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MagnifierView extends View
{
	/**
	 * Zoom of the lens; also used as the divisor when halving sizes.
	 */
	private final static int FACTOR = 2;
	/**
	 * Extra vertical shift, in pixels, that lifts the magnifier above the finger.
	 */
	private static final int MOVEY = -20;
	public static final int TOUCH_FIX = 0;
	int                      mMoveX;
	int                      mMoveY;
	private Bitmap           mBitmap     = null;
	private ShapeDrawable    mDrawable   = null;
	private Bitmap           mCrossBitmap = null;
	private int              mRadius     = 0;
	private Matrix           matrix      = new Matrix();
	private GestureDetector  mGestureDetector = null;
	
	private boolean          mIsLongPress = false;
	private boolean          mIsShowMagnifier = false;
	
	MagnifierViewListener    mListener = null;
	
	// Border image of the magnifier
	private Bitmap mBorderBitmap = null;

	public MagnifierView(Context context)
	{
		super(context);
		setTouchEvent();
		mBorderBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.fisheye);
		mCrossBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cross);
		
		// Makes the lens fit just inside the border image; a 200-pixel-wide border gives radius 98
		// and a 196-pixel lens.
		mRadius = mBorderBitmap.getWidth() / FACTOR - 2;
	}

	private void setTouchEvent()
	{
		mGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener()
			{
				@Override public boolean onSingleTapUp(MotionEvent arg0)
				{
					handleSingleClick(arg0);
					return false;
				}
	
				public void onShowPress(MotionEvent e)
				{
				}
	
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
										float distanceX, float distanceY)
				{
					return false;
				}
	
				@Override public void onLongPress(MotionEvent e)
				{
					mIsLongPress = true;
					handleLongPressStart(e);
				}
				public boolean onFling(MotionEvent e1, MotionEvent e2,
									   float velocityX, float velocityY)
				{
					return false;
				}
	
				@Override public boolean onDown(MotionEvent e)
				{
					return false;
				}
			});
	
	setOnTouchListener(new OnTouchListener()
	{
		@Override public boolean onTouch(View arg0, MotionEvent event)
		{
			// The magnifier appears on ACTION_DOWN and follows ACTION_MOVE without waiting for the
			// detector's long press; that long press also calls handleLongPressStart.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					handleLongPressStart(event);
					break;
				case MotionEvent.ACTION_UP:
					handleLongPressEnd(event);
					break;
				case MotionEvent.ACTION_MOVE:
					HandleLongPressMove(event);
					break;
			}
			mGestureDetector.onTouchEvent(event);
			// Returning false lets the view's own touch handling run; because the view is
			// long-clickable, it keeps receiving the move and up events of the gesture.
			return false;
		}
	});
	
	setLongClickable(true);
	}
	
	private void handleSingleClick(MotionEvent event)
	{
		if (mListener != null)
		{
			mListener.onSingleClick(event);
		}
	}
	
	private void handleLongPressStart(MotionEvent event)
	{
		mIsShowMagnifier = true;
		showMagnifier(event);
		if (mListener != null)
		{
			mListener.onLongPressStart(event);
		}
	}
	
	private void HandleLongPressMove(MotionEvent event)
	{
		showMagnifier(event);
	}
	
	private void handleLongPressEnd(MotionEvent event)
	{
		mIsShowMagnifier = false;
		invalidate();
		if (mListener != null)
		{
			mListener.onLongPressEnd(event);
		}
	}
	
	private void showMagnifier(MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		mMoveX = x;
		mMoveY = y + TOUCH_FIX;
		// A touch above the view is clamped to the top edge.
		if(mMoveY < 0) {
			mMoveY = 0;
		}
		// Until setBitmap has built the lens there is nothing to move.
		if (mDrawable != null)
		{
			// Maps the touch point from view size to bitmap size. The scaled shader image holds
			// that point at mx*FACTOR, so translating by mRadius minus that value centres the
			// point in the lens.
			int mx = mBitmap.getWidth() * mMoveX / this.getWidth();
			int my = mBitmap.getHeight() * mMoveY / this.getHeight();

			
			matrix.setTranslate(mRadius - mx * FACTOR, mRadius - my * FACTOR);
			mDrawable.getPaint().getShader().setLocalMatrix(matrix);
			
			// Top-left corner of the magnifier frame
			int w = mBorderBitmap.getWidth();
			int h = mBorderBitmap.getHeight();
			int left = mMoveX - w / FACTOR;
			int top = mMoveY - h;
			// Offset of the lens inside the border bitmap
			int space = w / FACTOR - mRadius;
			// With a 200-wide border and radius 98, space is 2, so the lens starts 2 pixels inside
			// the frame on both axes, matching where onDraw paints the border.
			left += space;
			top += space + MOVEY;
			mDrawable.setBounds(left, top, left + mRadius * FACTOR, top
				+ mRadius * FACTOR);

			invalidate();
		}
	}

	@Override public void onDraw(Canvas canvas)
	{
		
		super.onDraw(canvas);
		
		if (mBitmap != null)
		{
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			Rect bitmapRect = new Rect(0, 0, this.getWidth(), this.getHeight());

			canvas.drawBitmap(mBitmap, null, bitmapRect, paint);

			if (mIsShowMagnifier)
			{
				paint.setColor(0xFF606760);
				
				// Same frame origin that showMagnifier computes, so the border and the lens line
				// up.
				float x = mMoveX - mBorderBitmap.getWidth() / 2.0F;
				float y = mMoveY - mBorderBitmap.getHeight() + MOVEY;
				
				canvas.drawBitmap(mBorderBitmap, x, y, paint);
				mDrawable.draw(canvas);
				
				// Centres the crosshair inside the border image, marking the magnified point.
				float crossx = x + (mBorderBitmap.getWidth() - mCrossBitmap.getWidth()) / FACTOR;
				float crossy = y + (mBorderBitmap.getHeight() - mCrossBitmap.getHeight()) / FACTOR;
				
				canvas.drawBitmap(mCrossBitmap, crossx, crossy, paint);
			}
		}
	}
	
	public void setBitmap(Bitmap Bmp)
	{
		// A null bitmap keeps the current image and lens but still triggers a redraw.
		if (Bmp != null)
		{
			mBitmap = Bmp;
			// The copy at FACTOR times the size gives the lens its zoom; CLAMP repeats edge pixels
			// wherever the lens reaches past the image.
			Bitmap scalaBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth() * FACTOR, mBitmap.getHeight() * FACTOR, true);

			BitmapShader bitmapShader = new BitmapShader(scalaBitmap,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mDrawable = new ShapeDrawable(new OvalShape());
			mDrawable.getPaint().setShader(bitmapShader);
			mDrawable.setBounds(0, 0, mRadius * FACTOR, mRadius * FACTOR);
		}

		this.invalidate();
	}
	
	public void setListener(MagnifierViewListener aListener)
	{
		mListener = aListener;
	}
	
	public interface MagnifierViewListener
	{
		void onLongPressStart(MotionEvent event);
		void onLongPressEnd(MotionEvent event);
		void onSingleClick(MotionEvent event);
	}
}

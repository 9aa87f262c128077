/*
 * Stand-in for the LockPatternView of the android-lockpattern library (group.pals), which no
 * registry serves. Written from its callers in login/LockscreenActivity: a 3x3 dot grid that
 * turns touches into a list of cells and reports them to an OnPatternListener.
 */
package group.pals.android.lib.ui.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View
{
	public static class Cell
	{
		private static final Cell[][] sCells = new Cell[3][3];

		static
		{
			for (int r = 0; r < 3; r++)
				for (int c = 0; c < 3; c++)
					sCells[r][c] = new Cell(r, c);
		}

		private final int mRow;
		private final int mColumn;

		private Cell(int row, int column)
		{
			mRow = row;
			mColumn = column;
		}

		public int getRow()
		{
			return mRow;
		}

		public int getColumn()
		{
			return mColumn;
		}
	}

	public interface OnPatternListener
	{
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>();
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener mListener;
	private boolean mInProgress;
	private float mTouchX;
	private float mTouchY;

	public LockPatternView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mDotPaint.setColor(0xFFCCCCCC);
		mPathPaint.setColor(0xFF33B5E5);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener)
	{
		mListener = listener;
	}

	public void clearPattern()
	{
		mPattern.clear();
		mInProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int size = Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	private float centerX(int column)
	{
		return getPaddingLeft() + (column + 0.5f) * (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float centerY(int row)
	{
		return getPaddingTop() + (row + 0.5f) * (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cell = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
		mPathPaint.setStrokeWidth(cell / 10f);

		Path path = new Path();
		for (int i = 0; i < mPattern.size(); i++)
		{
			Cell c = mPattern.get(i);
			if (i == 0)
				path.moveTo(centerX(c.mColumn), centerY(c.mRow));
			else
				path.lineTo(centerX(c.mColumn), centerY(c.mRow));
		}
		if (mInProgress && !mPattern.isEmpty())
			path.lineTo(mTouchX, mTouchY);
		canvas.drawPath(path, mPathPaint);

		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				canvas.drawCircle(centerX(c), centerY(r), mPattern.contains(Cell.sCells[r][c]) ? cell / 8f : cell / 14f, mDotPaint);
	}

	private void addCellAt(float x, float y)
	{
		float radius = Math.min(getWidth(), getHeight()) / 9f;
		for (int r = 0; r < 3; r++)
		{
			for (int c = 0; c < 3; c++)
			{
				Cell cell = Cell.sCells[r][c];
				if (mPattern.contains(cell) || Math.hypot(x - centerX(c), y - centerY(r)) > radius)
					continue;

				if (!mPattern.isEmpty())
				{
					Cell last = mPattern.get(mPattern.size() - 1);
					if ((last.mRow - r) % 2 == 0 && (last.mColumn - c) % 2 == 0)
					{
						Cell middle = Cell.sCells[(last.mRow + r) / 2][(last.mColumn + c) / 2];
						if (!mPattern.contains(middle))
							mPattern.add(middle);
					}
				}
				mPattern.add(cell);
				if (mListener != null)
					mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
				return;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
			return false;

		mTouchX = event.getX();
		mTouchY = event.getY();

		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// In this stub a touch down always starts a pattern and calls both onPatternCleared
			// and onPatternStart, even when it lands on no dot. The library's view starts a
			// pattern and calls onPatternStart only when the first touch hits a cell; otherwise it
			// reports the pattern cleared and leaves no pattern in progress.
			mPattern.clear();
			mInProgress = true;
			if (mListener != null)
			{
				mListener.onPatternCleared();
				mListener.onPatternStart();
			}
			addCellAt(mTouchX, mTouchY);
			break;

		case MotionEvent.ACTION_MOVE:
			if (mInProgress)
				addCellAt(mTouchX, mTouchY);
			break;

		case MotionEvent.ACTION_UP:
			if (mInProgress)
			{
				mInProgress = false;
				if (mListener != null && !mPattern.isEmpty())
					mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			mInProgress = false;
			mPattern.clear();
			if (mListener != null)
				mListener.onPatternCleared();
			break;
		}
		invalidate();
		return true;
	}
}

/*
 * Draws three text columns from three fixed adapters, each showing five rows centred on the
 * selected item; values holds the selected index of each column. A drag picks its column from the
 * x position of the touch-down and changes that column's index by whole rows as the finger moves.
 * Each change is clamped through setValue and reported to the listener. The public setters clamp
 * the same way but do not notify the listener.
 */
package com.galsabex.xiaoliang.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsabex.xiaoliang.ui.adapter.WheelAdapter;

/**
 * 时间滚轮: three wheels, day (0 今天, 1 明天, 2 后天), hour (0-23) and minute (0-59). Dragging a
 * column up or down moves its wheel one item per row height.
 */
public class TimeWheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	public interface OnTimeChangeListener {
		void onTimeChange(int day, int hour, int minute);
	}

	/**
	 * Hour and minute items are numbered from 0, so an item's index equals its hour or minute.
	 */
	private final WheelAdapter[] adapters = { new TextWheelAdapter(new String[] { "今天", "明天", "后天" }),
			new TextWheelAdapter(numbers(24, "时")), new TextWheelAdapter(numbers(60, "分")) };
	/** selected index of day, hour and minute */
	private final int[] values = new int[3];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private OnTimeChangeListener onTimeChangeListener;
	private int touchColumn;
	private float lastY;

	public TimeWheelView(Context context) {
		this(context, null);
	}

	public TimeWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	private static String[] numbers(int count, String unit) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			// Values under 10 get a leading zero, e.g. 7 becomes 07.
			items[i] = (i < 10 ? "0" : "") + i + unit;
		}
		return items;
	}

	public void setOnTimeChangeListener(OnTimeChangeListener l) {
		onTimeChangeListener = l;
	}

	public void setDay(int day) {
		setValue(0, day);
	}

	public void setHour(int hour) {
		setValue(1, hour);
	}

	public void setMinute(int minute) {
		setValue(2, minute);
	}

	public int getDay() {
		return values[0];
	}

	public int getHour() {
		return values[1];
	}

	public int getMinute() {
		return values[2];
	}

	/** Clamps to the column's range; returns whether the value changed. */
	private boolean setValue(int column, int value) {
		// Out-of-range input is clamped, e.g. setHour(30) gives 23 and setDay(-1) gives 0.
		value = Math.max(0, Math.min(adapters[column].getItemsCount() - 1, value));
		if (values[column] == value) {
			return false;
		}
		values[column] = value;
		invalidate();
		return true;
	}

	private float rowHeight() {
		return (float) getHeight() / VISIBLE_ITEMS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (VISIBLE_ITEMS * 36 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float columnWidth = getWidth() / 3f, rowHeight = rowHeight(), centerY = getHeight() / 2f;
		paint.setColor(0xffe0e0e0);
		canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, paint);
		canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, paint);
		for (int c = 0; c < 3; c++) {
			// Indices two above and two below the selection are tried. getItem returns null
			// outside the range, so rows past either end stay empty.
			for (int i = values[c] - VISIBLE_ITEMS / 2; i <= values[c] + VISIBLE_ITEMS / 2; i++) {
				String item = adapters[c].getItem(i);
				if (item != null) {
					boolean selected = i == values[c];
					paint.setColor(selected ? 0xff333333 : 0xff9e9e9e);
					paint.setTextSize((selected ? 18 : 15) * density);
					// Subtracting half of ascent plus descent centres the text vertically on its
					// row.
					float y = centerY + (i - values[c]) * rowHeight - (paint.ascent() + paint.descent()) / 2;
					canvas.drawText(item, columnWidth * (c + 0.5f), y, paint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The column is the third of the width the touch falls in, capped at 2 so that the
			// right edge maps to minutes. Math.max avoids dividing by a zero width.
			touchColumn = Math.min(2, (int) (event.getX() * 3 / Math.max(1, getWidth())));
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving up gives positive steps and higher indices. With 72 px rows, a 150 px upward
			// drag gives 2 steps, and the 6 px remainder stays in lastY for the next move.
			int steps = (int) ((lastY - event.getY()) / rowHeight());
			if (steps != 0) {
				lastY -= steps * rowHeight();
				// The listener fires only when clamping did not swallow the move, so dragging past
				// 23 hours reports nothing.
				if (setValue(touchColumn, values[touchColumn] + steps) && onTimeChangeListener != null) {
					onTimeChangeListener.onTimeChange(values[0], values[1], values[2]);
				}
			}
			break;
		}
		return true;
	}

	private static final class TextWheelAdapter implements WheelAdapter {
		private final String[] items;

		TextWheelAdapter(String[] items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		public int getMaximumLength() {
			int max = 0;
			for (String item : items) {
				max = Math.max(max, item.length());
			}
			return max;
		}

		@Override
		public String getItem(int index) {
			return index >= 0 && index < items.length ? items[index] : null;
		}
	}
}

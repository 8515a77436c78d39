/*
 * Draws one day's duty-status chart: hour columns across a five-row grid labelled OF, SL, DR, ON
 * and RM, with bars for status spans, dashed lines at status changes, small coloured squares for
 * exception events and lettered marks for remark events. init must run first, because it builds
 * the paints, margins and hour window, and onDraw draws nothing of its own until it has. setEvents
 * supplies the data. The constructor starts a background thread that blocks on the SurfaceHolder
 * monitor. Each startDraw call, whether from surfaceCreated or the window setters, wakes it to
 * lock the canvas, run onDraw and post one frame. The drawing thread reads the m_ fields that the
 * setters write, without further locking.
 */
package com.BRADALOR.tpMobile.HOS.Forms.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.MEvents.MEvException;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.iGraphRemark;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.R;

import java.util.Enumeration;
import java.util.Vector;

public class HOSGraphView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * Re-entry guard for onDraw: set while painting and cleared in its finally block, so an
	 * overlapping call only runs the base implementation.
	 */
	private boolean m_isPainting = false;

	/**
	 * Events for the shown day, walked in order by paintEvents; while null, only the grid is
	 * drawn.
	 */
	private Vector<MobileEvent> m_dailyEvents = null;

	private boolean m_useAM_PM = true;

	private static final String LOG_TAG = "TP3_HOSGraphView";

	/**
	 * Height of a status bar in pixels. setResolution raises it to a fifth of the row height when
	 * that is larger (row height 40 gives 8) and never lowers it again.
	 */
	private int m_penWidthStatus = 3;
	private int m_penWidthChange = 1;

	/**
	 * Side of the square exception symbol: that many stacked lines, each that many pixels wide.
	 */
	private int m_exceptionSymbolSize = 4;

	/**
	 * Number of shaded rows below the DR row; drawTicks also uses it, so rows 0 and 1 get ticks
	 * hanging from their top line and rows 2 and 3 get ticks rising from their bottom line.
	 */
	private static final int BOTTOM_ROW = 2;
	private static final int TOP_ROW = 2;
	private static final int TOTAL_ROW = 5;
	private int m_graphHoursCnt = 6;
	private int m_graphStartHour = 5;
	/**
	 * Fractional hour offset for smooth scrolling: the visible left edge is at hour
	 * m_graphStartHour - m_shift, and grid lines move right by m_shift cells.
	 */
	private float m_shift;
	private Paint m_gridPainter;
	private Paint m_textPainter;
	private Paint m_statusPainter;
	private Paint m_eventPainter;
	private Paint m_eventChangePainter;
	private Paint m_remarkCharPainter;
	private Paint m_exceptionPainter;
	private Paint m_remarkPainter;
	/**
	 * Set only by init; until then onDraw skips all custom painting.
	 */
	private boolean m_isinit = false;
	/**
	 * Compared with today in paintEvents to decide whether the last span ends now or at midnight.
	 */
	private DTDateTime m_viewDate;
	/**
	 * Row index used for the span before the first duty-status event.
	 */
	private int m_initialDutyStatus;
	/**
	 * Status drawn as a change at the current time when the shown day is today.
	 */
	private int m_nextDutyStatus;
	private int m_marginTop;
	private int m_marginBottom;
	private int m_marginLeft;
	private int m_marginRight;
	/**
	 * Tolerance that lets a grid line lying exactly on a grid edge count as visible despite float
	 * rounding.
	 */
	private static final double EQUALS_ZERO = 0.00001;
	/**
	 * Runs as a field initializer, so the font size is read during construction, before init.
	 */
	private float m_fontSize = getResources().getDimension(R.dimen.HOS_VIEW_FONT_SIZE);
	private ShapeDrawable m_labelRect;
	private ShapeDrawable m_topRect;
	private ShapeDrawable m_bottomRect;
	private ShapeDrawable m_drivRect;

	//assisting fields
	private int m_cellSizeX;
	/**
	 * Pixel sizes recomputed from the current view size by setResolution on every paint.
	 */
	private int m_cellSizeY;
	private int m_picWdt;
	private int m_picHgt;
	/**
	 * Width of TEST_STR, measured lazily by GetHourString; 0 means not yet measured.
	 */
	private int m_minAM_PM_CellWidth = 0;

	// the fixed strings to calculate text boundaries
	private static final String TEST_STR = "10am";
	/**
	 * "RM" is measured to size the top and left gutters and to centre the row labels vertically.
	 */
	private static final String TEST_STR2 = "RM";

	/**
	 * The drawing thread starts here but blocks in wait until startDraw or surfaceCreated notifies
	 * it.
	 */
	public HOSGraphView(Context context, AttributeSet ats) {
		super(context, ats);
		m_SurfaceHolder = getHolder();
		m_SurfaceHolder.addCallback(this);
		this.setFocusable(true);

		m_drawingThread = new Thread(this);
		m_drawingThread.start();
	}

	/**
	 * Field initializers run before the constructor body whatever their textual position, so the
	 * holder assigned in the constructor is not reset to null.
	 */
	SurfaceHolder m_SurfaceHolder = null;

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Wakes the drawing thread once the surface exists, so lockCanvas can succeed.
		startDraw();
	}

	/**
	 * One notify gives one frame. A notify sent while the thread is still drawing has no waiter
	 * and does nothing.
	 */
	public void startDraw() {
		synchronized (m_SurfaceHolder) {
			m_SurfaceHolder.notify();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Clearing the field first makes the run loop's condition fail; the interrupt then breaks the
	 * thread out of wait.
	 */
	public void stopDraw() {
		android.util.Log.v(LOG_TAG, "Surface view destroyed~");
		if (m_drawingThread != null) {
			Thread temp = m_drawingThread;
			m_drawingThread = null;
			temp.interrupt();
		}
	}

	/**
	 * volatile so the drawing thread sees the cleared value set by stopDraw.
	 */
	private volatile Thread m_drawingThread;

	public void run() {
		// Loops only while this thread is still the registered drawing thread; an interrupt is
		// swallowed and the condition is re-checked.
		while (Thread.currentThread() == m_drawingThread) {
			try {
				synchronized (m_SurfaceHolder) {
					m_SurfaceHolder.wait();
				}

				drawView();
			} catch (InterruptedException e) {
			}
		}
	}

	private void drawView() {
		if (m_SurfaceHolder == null) {
			return;
		}

		// lockCanvas returns null when the surface is not available, in which case the frame is
		// skipped.
		Canvas mCanvas = m_SurfaceHolder.lockCanvas();

		if (mCanvas == null) {
			return;
		}

		// onDraw catches its own exceptions, so the canvas is always posted after a successful
		// lock.
		onDraw(mCanvas);

		m_SurfaceHolder.unlockCanvasAndPost(mCanvas);
	}

	/**
	 * Clamps the window through validateHours, builds every Paint and derives the gutters from
	 * text bounds. It must be called before the view paints anything.
	 */
	public void init(int hoursCount, int startHour, float shift) {
		m_initialDutyStatus = 0;
		m_nextDutyStatus = 0;

		m_graphHoursCnt = hoursCount;
		m_graphStartHour = startHour;
		m_shift = shift;

		m_viewDate = new DTDateTime();

		validateHours();

		m_gridPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_gridPainter.setColor(getResources().getColor(R.color.HOS_GRAPH_GRID));

		m_textPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_textPainter.setColor(getResources().getColor(R.color.HOS_GRAPH_TXT_HOUR));
		m_textPainter.setTextSize(m_fontSize);

		m_statusPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_statusPainter.setColor(getResources().getColor(R.color.HOS_GRAPH_TXT_STAT));
		m_statusPainter.setTextSize(m_fontSize);

		m_eventChangePainter = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_eventChangePainter.setStyle(Paint.Style.STROKE);
		m_eventChangePainter.setColor(getResources().getColor(R.color.HOS_GRAPH_EVENT_START));
		// Dashes of 2 pixels on and 2 off for the change lines.
		m_eventChangePainter.setPathEffect(new DashPathEffect(new float[]{2, 2, 2, 2}, 2));
		m_eventChangePainter.setStrokeWidth(2);

		m_remarkPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_remarkPainter.setStyle(Paint.Style.STROKE);
		m_remarkPainter.setColor(getResources().getColor(R.color.HOS_GRAPH_EVENT_START));
		m_remarkPainter.setPathEffect(new DashPathEffect(new float[]{2, 2, 2, 2}, 2));
		m_remarkPainter.setStrokeWidth(2);

		m_remarkCharPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_remarkCharPainter.setStyle(Paint.Style.STROKE);
		m_remarkCharPainter.setColor(getResources().getColor(R.color.HOS_GRAPH_EVENT_REMARK));
		m_remarkCharPainter.setTextSize(m_fontSize);

		m_eventPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_exceptionPainter = new Paint(Paint.ANTI_ALIAS_FLAG);

		m_remarkPainter.setStyle(Paint.Style.STROKE);

		//gutters
		Rect boundry = getFontMetrics(TEST_STR2, m_textPainter);
		// The top gutter holds the hour labels: the height of "RM" plus 6 pixels.
		m_marginTop = boundry.height() + 6;
		m_marginBottom = 0;

		boundry = getFontMetrics(TEST_STR2, m_statusPainter);
		// The left gutter holds the row labels: the width of "RM" plus 3 pixels.
		m_marginLeft = boundry.width() + 3;
		m_marginRight = 5;

		m_isinit = true;
	}

	public void init(int hoursCount, int startHour) {
		init(hoursCount, startHour, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_isPainting == true || m_isinit == false) {
			super.onDraw(canvas);
			return;
		}
		m_isPainting = true;
		try {
			// Cell sizes follow the current view size, so setResolution must run before any
			// drawing that uses them.
			int w = getWidth();
			int h = getHeight();

			m_picWdt = w;
			m_picHgt = h;

			setResolution(m_graphHoursCnt);

			paintGrid(canvas, m_graphStartHour);

			if (m_dailyEvents != null) {
				paintEvents(canvas);
			}
		}
		catch (Exception ex) {
			SysLog.add(ex, "HOSGraph paint()");
		}
		finally {
			m_isPainting = false;
		}
		super.onDraw(canvas);
	}

	public void setResolution(int hoursCnt) {
		m_graphHoursCnt = hoursCnt;
		// Integer division: width 400, left 20, right 5 and 6 hours give 375 / 6 = 62 pixels per
		// hour, and the leftover pixels stay empty on the right.
		m_cellSizeX = (m_picWdt - m_marginLeft - m_marginRight) / m_graphHoursCnt;
		// Height 150 with a top gutter of 20 gives 130 / 5 = 26 pixels per row; the status pen
		// then becomes max(current, 26 / 5 = 5).
		m_cellSizeY = (m_picHgt - m_marginTop - m_marginBottom) / TOTAL_ROW;

		//pen width
		m_penWidthStatus = (m_penWidthStatus >= m_cellSizeY / 5) ? m_penWidthStatus : m_cellSizeY / 5; // min 3
	}

	private void paintGrid(Canvas canvas, int startHour) {
		// Background fills go first so that lines, labels and ticks are drawn over them; events
		// come after the whole grid.
		drawBackgroundRects(canvas);
		drawVerticalLines(canvas, startHour);
		drawHorizontalLine(canvas);
		drawTicks(canvas);
	}

	private void drawTicks(Canvas canvas) {
		// Starts one cell before and ends one cell after the window, so cells partly exposed by
		// m_shift also get ticks; the bounds checks drop ticks outside the grid.
		for (int iHorz = -1; iHorz < m_graphHoursCnt + 1; iHorz++) {
			float x = getXAxisWithShift(iHorz);

			// Ticks are drawn in rows 0 to 3 only; the RM row gets none.
			for (int jVert = 0; jVert < TOTAL_ROW - 1; jVert++) {
				int y = m_cellSizeY * jVert + m_marginTop;
				//ticks at half point
				if (m_cellSizeX > 7 && ((m_cellSizeX / 2 + x) > m_marginLeft) && ((m_cellSizeX / 2 + x) < m_graphHoursCnt * m_cellSizeX + m_marginLeft)) {
					int len = m_cellSizeY * 2 / 3;
					if (jVert < BOTTOM_ROW) { //draw top half of ticks
						canvas.drawLine(x + m_cellSizeX / 2, y, x + m_cellSizeX / 2, y + len, m_gridPainter);
					} else {
						canvas.drawLine(x + m_cellSizeX / 2, m_cellSizeY - len + y, x + m_cellSizeX / 2, m_cellSizeY + y, m_gridPainter);
					}
				}

				// Quarter ticks need cells wider than 12 pixels and are two fifths of the row
				// height long. Both are drawn when the three-quarter tick is right of the left
				// gutter and the quarter tick is left of the grid's right edge.
				if (m_cellSizeX > 12 && ((m_cellSizeX / 4 * 3 + x) > m_marginLeft) && ((m_cellSizeX / 4 + x) < m_graphHoursCnt * m_cellSizeX + m_marginLeft)) {
					int len = m_cellSizeY * 2 / 5;
					int y1, y2;
					if (jVert < BOTTOM_ROW) { //draw top half of ticks
						y1 = y;
						y2 = y + len;
					} else {
						y1 = y + (m_cellSizeY - len);
						y2 = y + m_cellSizeY;
					}

					canvas.drawLine(x + m_cellSizeX / 4, y1, x + m_cellSizeX / 4, y2, m_gridPainter);
					canvas.drawLine(x + m_cellSizeX * 3 / 4, y1, x + m_cellSizeX * 3 / 4, y2, m_gridPainter);
				}
			}
		}
	}

	private void drawHorizontalLine(Canvas canvas) {
		Rect fontBounds = getFontMetrics(TEST_STR2, m_statusPainter);
		int statusOffsY = (m_cellSizeY - fontBounds.height()) / 2;
		// TOTAL_ROW + 1 lines bound the five rows; only the first five iterations also draw a row
		// label.
		for (int jVert = 0; jVert <= TOTAL_ROW; jVert++) {
			int y = m_cellSizeY * jVert + m_marginTop;
			canvas.drawLine(0 + m_marginLeft, y, m_cellSizeX * m_graphHoursCnt + m_marginLeft, y, m_gridPainter);

			if (jVert < TOTAL_ROW) {
				// The label baseline is the row top plus half of the spare row height, plus the
				// top gutter once more.
				canvas.drawText(GetStatusString(jVert), 0, y + statusOffsY + m_marginTop, m_statusPainter);
			}
		}
	}

	private void drawVerticalLines(Canvas canvas, int startHour) {
		for (int iHorz = 0; iHorz <= m_graphHoursCnt; iHorz++) {
			float x = getXAxisWithShift(iHorz);
			// Lines moved out of the grid by the shift are neither drawn nor labelled.
			if (isXVisible(x)) {
				canvas.drawLine(x, 0 + m_marginTop, x, m_cellSizeY * 5 + m_marginTop, m_gridPainter);
				Rect hourBounds = getFontMetrics(TEST_STR, m_textPainter);
				//skip drawing some hours if width is too small
				if (m_cellSizeX > 12 || ((iHorz + startHour) % 2 == 0)) {
					// The label is centred on the line, halfway down the top gutter.
					drawText(GetHourString(iHorz + startHour), x, (m_marginTop + hourBounds.height()) / 2, m_textPainter, canvas, true);
				}
			}
		}
	}

	private boolean isXVisible(float x) {
		return ((x > m_marginLeft - EQUALS_ZERO) &&
				(x - (m_marginLeft + m_graphHoursCnt * m_cellSizeX) < EQUALS_ZERO));
	}

	private float getXAxisWithShift(int iHorz) {
		// Example: cell 60, gutter 20, shift 0.5, iHorz 0 gives 20 + 0 + 30 = 50.
		return m_cellSizeX * iHorz + m_marginLeft + m_cellSizeX * m_shift;
	}

	private void drawBackgroundRects(Canvas canvas) {
		// The DR row (row 2) sits below the two top rows and gets a gradient fill; the two bottom
		// rows follow it.
		int topOffset = m_marginTop + m_cellSizeY * TOP_ROW;

		m_labelRect = getRectangle(getResources().getColor(R.color.CLO_BACKGROUND_STANDARD), 0, 0, getWidth(), getHeight());

		m_topRect = getRectangle(getResources().getColor(R.color.HOS_GRAPH_ROW), m_marginLeft, m_marginTop, m_cellSizeX * m_graphHoursCnt + m_marginLeft, topOffset);

		m_drivRect = getDriverRectangle(m_marginLeft, topOffset, m_marginLeft + m_graphHoursCnt * m_cellSizeX, topOffset + m_cellSizeY);
		topOffset += m_cellSizeY;
		m_bottomRect = getRectangle(getResources().getColor(R.color.HOS_GRAPH_ROW), m_marginLeft, topOffset, m_cellSizeX * m_graphHoursCnt + m_marginLeft, topOffset + m_cellSizeY * BOTTOM_ROW);

		m_labelRect.draw(canvas);
		m_topRect.draw(canvas);
		m_drivRect.draw(canvas);
		m_bottomRect.draw(canvas);
	}

	private ShapeDrawable getRectangle(int clo, int x1, int y1, int x2, int y2) {
		ShapeDrawable rect = new ShapeDrawable(new RectShape());
		rect.getPaint().setColor(clo);

		rect.setBounds(x1, y1, x2, y2);

		return rect;
	}

	private ShapeDrawable getDriverRectangle(int x1, int y1, int x2, int y2) {
		ShapeDrawable rect = new ShapeDrawable(new RectShape());
		// The top edge is one pixel below y1. The gradient spans the remaining height and repeats
		// mirrored beyond it.
		rect.setBounds(x1, y1 + 1, x2, y2);
		int linearBound = y2 - y1 - 1;
		int startColor = getResources().getColor(R.color.HOS_GRAPH_DR_ROW_START);
		int endColor = getResources().getColor(R.color.HOS_GRAPH_DR_ROW_END);
		rect.getPaint().setShader(new LinearGradient(0, 0, 0, linearBound, startColor, endColor, Shader.TileMode.MIRROR));

		return rect;
	}

	private String GetHourString(int hour) {
		StringBuffer sb = new StringBuffer();
		// Hours beyond 23 wrap: 27 becomes 3.
		int i = hour % 24;
		switch (i) {
			case 0:
				// Midnight and noon get single letters rather than numbers.
				sb.append("M");
				break;
			case 12:
				sb.append("N");
				break;
			default:
				if (m_useAM_PM) {
					if (m_minAM_PM_CellWidth <= 0) {
						Rect rect = getFontMetrics(TEST_STR, m_textPainter);
						m_minAM_PM_CellWidth = rect.width();
					}

					// With cells at least as wide as "10am", 15 gives "3pm" and 9 gives "9am".
					// Narrower cells give just "3"; 24-hour mode gives "15".
					if (m_cellSizeX >= m_minAM_PM_CellWidth) {
						sb.append(i % 12);
						if (i > 12) {
							sb.append("pm");
						} else {
							sb.append("am");
						}
					} else {
						sb.append(i % 12);
					}
				} else {
					sb.append(i);
				}
				break;
		}

		return sb.toString();
	}

	public boolean getUseAM_PM() {
		return m_useAM_PM;
	}

	public void setUseAM_PM(boolean value) {
		m_useAM_PM = value;
	}

	private void validateHours() {
		// The shift checks run before count clamping and use the unclamped count. Afterwards the
		// count is kept in 2..24 and the start is pulled back so the window ends by 24, for
		// example start 20 with 6 hours becomes 18.
		if ((m_graphStartHour - m_shift) < 0) {
			//if shifted to left
			m_graphStartHour = 0;
			m_shift = 0;
		}

		if ((m_graphStartHour + m_graphHoursCnt - m_shift) > 24) {
			//if shifted to right
			m_graphStartHour = 24 - m_graphHoursCnt;
			m_shift = 0;
		}

		if (m_graphHoursCnt < 2) {
			//at least 2 hours
			m_graphHoursCnt = 2;
		}

		if (m_graphHoursCnt > 24) {
			//at most 24 hours
			m_graphHoursCnt = 24;
		}

		if (m_graphStartHour + m_graphHoursCnt > 24) {
			//adjust start hour
			m_graphStartHour = 24 - m_graphHoursCnt;
		}
	}

	private Rect getFontMetrics(String msg, Paint painter) {
		Rect fontBounds = new Rect();
		// An empty string is measured as TEST_STR, so callers always get non-empty bounds.
		if (StrUtils.isEmpty(msg)) msg = TEST_STR;

		// getTextBounds gives the tight glyph box, not the advance width.
		painter.getTextBounds(msg, 0, msg.length(), fontBounds);
		return fontBounds;
	}

	/**
	 * Maps a row index to its label; any index other than 0 to 3 gives "RM".
	 */
	private String GetStatusString(int jVert) {
		String sRet = "";
		switch (jVert) {
			case 0:
				sRet = "OF";
				break;
			case 1:
				sRet = "SL";
				break;
			case 2:
				sRet = "DR";
				break;
			case 3:
				sRet = "ON";
				break;
			default:
				sRet = "RM";
				break;
		}

		return sRet;
	}

	private void drawText(String text, float x, int y, Paint paint, Canvas canvas, boolean center) {
		int wdt = 0;
		if (center) {
			wdt = (int) (getFontMetrics(text, paint).width() + 0.5);
		}
		// Centring moves x left by half the measured width, rounded down by integer division.
		canvas.drawText(text, x - wdt / 2, y, paint);
	}

	private void paintEvents(Canvas canvas) {
		// Status, hour and minute of the open span; it starts at 00:00 in the initial status.
		int lastDutyStatus = m_initialDutyStatus;
		int lastHour = 0;
		int lastMinute = 0;
		int newDutyStatus = 0;
		int lastRemark = 0;

		for (Enumeration<MobileEvent> e = m_dailyEvents.elements(); e.hasMoreElements(); ) {
			MobileEvent evt = e.nextElement();

			// 25: duty status event, 26: exception event
			if (evt.getEventType() == 25) {
				newDutyStatus = ((MEvDutyStatus) evt).getDutyStatus();
				android.util.Log.v("TP3_HOSGraphView", "Drawing duty status evnt: " + newDutyStatus);
				// A repeated identical status is ignored, so the open span simply continues.
				if (newDutyStatus != lastDutyStatus) {
					DTDateTime dt = TPMGlobals.toLocal(evt.getTimestamp());
					int newHour = dt.getHour();
					int newMinute = dt.getMinute();
					// The span and the change line use the fractional left edge m_graphStartHour -
					// m_shift.
					paintEventSpan(lastDutyStatus, lastHour, lastMinute, newHour, newMinute, m_graphStartHour - m_shift, m_penWidthStatus, canvas);
					paintEventChange(lastDutyStatus, newDutyStatus, newHour, newMinute, m_graphStartHour - m_shift, m_penWidthChange, canvas);
					lastDutyStatus = newDutyStatus;
					lastHour = newHour;
					lastMinute = newMinute;
				}
			} else if (evt.getEventType() == 26) {
				paintExceptionSymbol(TPMGlobals.toLocal(evt.getTimestamp()), ((MEvException) evt).getType(), canvas);
			} else if (evt instanceof iGraphRemark) {
				// Remarks are numbered in event order, counting remarks outside the window too, so
				// letters stay stable while scrolling.
				lastRemark++;
				paintRemarkSymbol(lastDutyStatus, TPMGlobals.toLocal(evt.getTimestamp()), lastRemark, canvas);
			}
		}

		DTDateTime now = TPMGlobals.toLocal(new DTDateTime());

		// On today's date the open span ends at the current time; on any other day it ends at
		// 24:00.
		if (m_viewDate.isSameDate(now)) {
			int newHour = now.getHour();
			int newMinute = now.getMinute();
			paintEventSpan(lastDutyStatus, lastHour, lastMinute, newHour, newMinute, m_graphStartHour - m_shift, m_penWidthStatus, canvas);
			if (m_nextDutyStatus != lastDutyStatus) {
				paintEventChange(lastDutyStatus, m_nextDutyStatus, newHour, newMinute, m_graphStartHour - m_shift, m_penWidthChange, canvas);
			}

		} else {
			paintEventSpan(lastDutyStatus, lastHour, lastMinute, 24f, 0, m_graphStartHour - m_shift, m_penWidthStatus, canvas);
		}
	}

	private void paintEventSpan(int status, float fromHour, int fromMinute, float toHour, int toMinute, float startHour, int penWidth, Canvas canvas) {
		// Spans lying wholly more than an hour outside the window are skipped.
		if (fromHour >= startHour + 1f + m_graphHoursCnt || toHour < startHour - 1f) {
			return;
		}

		// Example: window start 5 with 6 hours and span 3:00 to 7:30. The start is clamped to
		// 5:00, x1 = gutter - 1 is then pulled to gutter + 1, and x2 = gutter + 2.5 cells + 1.
		if (fromHour < startHour - Math.abs(m_shift)) {
			fromHour = startHour;
			fromMinute = 0;
		}

		if (toHour >= startHour + m_graphHoursCnt) {
			toHour = startHour + m_graphHoursCnt;
			toMinute = 0;
		}

		int y = calcEventY(status);
		// Centres the bar of penWidth pixels on the row's midline.
		y -= (penWidth / 2);
		float x1 = (float) (calcEventX(fromHour, fromMinute, startHour) - 1.0);
		float x2 = (float) (calcEventX(toHour, toMinute, startHour) + 1.0);

		x1 = validateLeftBoundry(x1);
		x1 = validateRightBoundry(x1);
		x2 = validateLeftBoundry(x2);
		x2 = validateRightBoundry(x2);

		// The gradient is anchored at canvas y 0 and mirror-repeats every penWidth pixels, not at
		// the bar's own top.
		m_eventPainter.setShader(new LinearGradient(0, 0, 0, penWidth, getResources().getColor(R.color.HOS_GRAPH_EVENT_START), getResources().getColor(R.color.HOS_GRAPH_EVENT_END), Shader.TileMode.MIRROR));
		canvas.drawRect(x1, y, x2, y + penWidth, m_eventPainter);
	}

	private float validateRightBoundry(float x1) {
		return x1 < (m_marginLeft + m_graphHoursCnt * m_cellSizeX) ? x1 : (m_marginLeft + m_graphHoursCnt * m_cellSizeX);
	}

	private float validateLeftBoundry(float x1) {
		// Points at or left of the gutter become gutter + 1, not the gutter itself.
		return x1 > (m_marginLeft) ? x1 : m_marginLeft + 1;
	}

	private void paintEventChange(int fromStatus, int toStatus, int hour, int minute, float startHour, int penWidth, Canvas canvas) {
		// The window check compares whole hours only; minutes are ignored.
		if (hour >= startHour + m_graphHoursCnt || hour < startHour - Math.abs(m_shift)) {
			return;
		}

		float x = calcEventX(hour, minute, startHour);

		int y1 = calcEventY(fromStatus);
		int y2 = calcEventY(toStatus);
		int ymin = Math.min(y1, y2);
		int ymax = Math.max(y1, y2);

		// Trims the line by half the status pen at each end so it meets the bar edges rather than
		// the row midlines.
		ymin += (m_penWidthStatus / 2);
		ymax -= (m_penWidthStatus / 2);

		x -= (float) (penWidth / 2);
		//correct left and right
		if (x > m_marginLeft) {
			canvas.drawLine(x, ymin, x, ymax, m_eventChangePainter);
		}
	}

	private void paintRemarkSymbol(int lastStatus, DTDateTime local, int num, Canvas canvas) {
		int hour = local.getHour();
		int minute = local.getMinute();
		float startHour = m_graphStartHour - m_shift;

		if (hour >= startHour + m_graphHoursCnt || hour < startHour - Math.abs(m_shift)) {
			return;
		}

		float x = calcEventX(hour, minute, startHour);

		int y1 = calcEventY(lastStatus);
		int y2 = calcEventY(TOTAL_ROW - 1);
		// The letter is placed below the lower of the current status row and the RM row.
		int ymax = Math.max(y1, y2);

		ymax -= (m_penWidthStatus / 2);
		x = x - (m_penWidthChange / 2);

		//correct left and right
		if (x > m_marginLeft) {
			// Letters count from 'A': remark 1 is 65 = 'A', remark 2 is 'B'.
			canvas.drawText(String.valueOf((char) (num + 64)), x, ymax + 10, m_remarkCharPainter);
		}
	}

	private float calcEventX(float hour, int minute, float startHour) {
		minute = GenUtils.boundInt(minute, 0, 59);
		// Integer division on the minute part: hour 7, minute 30, start 5, cell 60, gutter 20
		// gives 20 + 120 + 30 = 170; cell 50 and minute 10 give 500 / 60 = 8.
		return m_marginLeft + (hour - startHour) * m_cellSizeX + (m_cellSizeX * minute / 60);
	}

	private int calcEventY(int status) {
		// The status value is used directly as the row index, in the same order as
		// GetStatusString.
		return m_marginTop + m_cellSizeY * status + m_cellSizeY / 2;
	}

	public void setEvents(DTDateTime viewDate, Vector<MobileEvent> dailyEvents, int initialDutyStatus, int nextDutyStatus) {
		// The vector is stored as given and nothing is redrawn here; a repaint needs startDraw.
		m_viewDate = viewDate;
		m_dailyEvents = dailyEvents;
		m_initialDutyStatus = initialDutyStatus;
		m_nextDutyStatus = nextDutyStatus;
	}

	public Vector<MobileEvent> getEvents() {
		return this.m_dailyEvents;
	}

	public void setHoursCount(int cnt) {
		m_graphHoursCnt = cnt;
		// validateHours still sees the old shift, which is reset only afterwards.
		validateHours();
		m_shift = 0;
		startDraw();
		this.invalidate();
	}

	public int getHoursCount() {
		return m_graphHoursCnt;
	}

	public void setStartHour(int value) {
		m_graphStartHour = value;
		// The shift is reset before validation, so only the whole-hour start is clamped.
		m_shift = 0;
		validateHours();
		startDraw();
		this.invalidate();
	}

	public void setStartHourDiff(float value) {
		// NOTE: value - is increment
		m_shift += value;

		if (m_shift > 1) {
			m_graphStartHour--;
			m_shift -= Math.round(m_shift);
		} else if (m_shift < -1) {
			m_graphStartHour++;
			m_shift -= Math.round(m_shift);
		}
		validateHours();
		startDraw();
		this.invalidate();
	}

	public boolean isInPeriod(int hour, int minute) {
		float start = (float) this.getStartHour() - this.m_shift;
		float end = (float) this.getEndHour() - this.m_shift;
		// Both ends are inclusive: start 5, 6 hours and shift 0.5 give 4.5..10.5, so 10:30 is in
		// the period.
		float point = (float) hour + (float) minute / 60;
		return (start <= point && point <= end);
	}

	public int getStartHour() {
		return m_graphStartHour;
	}

	public int getEndHour() {
		return m_graphStartHour + m_graphHoursCnt;
	}

	public float getShift() {
		return this.m_shift;
	}

	public int getPixelPerHour() {
		// Uses the full view width including gutters, so it can differ from m_cellSizeX.
		return this.getWidth() / this.getHoursCount();
	}

	private void paintExceptionSymbol(DTDateTime timestamp, int exceptionType, Canvas cavas) {
		int hour = timestamp.getHour();
		int minute = timestamp.getMinute();

		float startHour = m_graphStartHour - m_shift;

		if (hour >= startHour + m_graphHoursCnt || hour < startHour - Math.abs(m_shift)) {
			return;
		}

		float x = calcEventX(hour, minute, startHour);
		// Puts the square's bottom row just above the grid's bottom line.
		float y = m_marginTop + m_cellSizeY * TOTAL_ROW - m_exceptionSymbolSize;

		if (m_cellSizeX > 5) {
			// With cells wider than 5 pixels, the symbol moves one pixel right of the event time.
			x += 1; //to shift y if there is enough space
		}

		int color;
		int exT = exceptionType;

		switch (exT) {
			case 0:
				// Opaque ARGB colours: type 0 red, 1 green, 2 blue, any other magenta.
				color = 0xFFFF0000;
				break;
			case 1:
				color = 0xFF00FF00;
				break;
			case 2:
				color = 0xFF0000FF;
				break;
			default:
				color = 0xFFFF00FF;
				break;
		}

		m_exceptionPainter.setColor(color);
		for (int i = 0; i < m_exceptionSymbolSize; i++) {
			cavas.drawLine(x, y + i, x + m_exceptionSymbolSize - 1f, y + i, m_exceptionPainter);
		}
	}
}

/*
 * Draws a rotating dial of scene icons spaced 45 degrees apart, treats the entry at 90 degrees as
 * the selected one, and turns touch strokes into dial rotation. onTouchEvent first hands each
 * event to handleTouch, which tracks taps on icon hit areas to select, add or delete scenes. It
 * then adds the angle swept around the centre to dialAngle and asks for a redraw. onDraw places
 * the icons, records their hit areas for the next touch, reports selection changes to the
 * SceneListener and plays an effect sound each time the dial has turned another 45 degrees.
 * Snapping and deferred updates go through numbered messages posted to DialHandler.
 */
package com.meltavik.scenemanager.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meltavik.scenemanager.R;
import com.meltavik.scenemanager.activity.MainActivity;
import com.meltavik.scenemanager.model.SceneItem;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

//轮子view
public class SceneDialView extends View {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Scene entries set by setStates; once the list is non-empty the add entry sits last, and
	 * insertItem puts new scenes just before it.
	 */
	private List items = null;
	private Paint paint = null;
	/**
	 * Current rotation in degrees; item i is drawn at dialAngle + i * 45, so a dialAngle of 90
	 * puts item 0 in the selected slot.
	 */
	float dialAngle = 90;
	/**
	 * Angle at which the effect sound last played, moved by onDraw in whole 45 degree steps.
	 */
	float lastSnapAngle = 90;
	
	/**
	 * Keyed by identity, so each reused RectF maps to whichever item was last placed in it.
	 */
	private IdentityHashMap rectToItem = new IdentityHashMap();  //点击区域与场景item的映射
	/**
	 * Nine slots, because the drawable range from -90 to 270 degrees holds at most nine positions
	 * 45 degrees apart.
	 */
	private RectF[] itemRects = new RectF[] { new RectF(), new RectF(), new RectF(), new RectF(), new RectF(), new RectF(), new RectF(), new RectF(), new RectF() };
	/**
	 * Copy of the hit area pressed on ACTION_DOWN, kept because later frames may rewrite
	 * itemRects; leaving it cancels the press.
	 */
	RectF pressRect = new RectF();
	
	int viewWidth, viewHeight;
	float centerX, centerY; // 中心
	float dialRadius; // 轮子半径
	RectF dialBounds = new RectF(); //轮子的bound，用于限制点击
	
	private Bitmap dialBitmap, addIconBitmap, cursorBitmap, deleteBitmap, deleteOnBitmap; 
	
	private int textColor = Color.parseColor("#BE9054");
	private SceneItem lastReportedItem = null;

	private long pressTime = 0;  //踩下的时间
	private SceneListener changeListener = null;
	private MediaPlayer.OnCompletionListener completionListener = new MediaReleaseListener(this);
	
	
	private SceneItem addItem = null;
	
	SceneItem pressedItem;
	SceneItem focusedItem;
	
	
	/**
	 * 点击范围的padding，默认10
	 */
	private int touchPadding = 10;
	
	private Handler handler = new DialHandler(this);
	
	public SceneDialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFocusable(true);

		dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_dail);
		addIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_add);
		cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_dail_cursor);
		deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_delete);
		deleteOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_delete_on);

		paint = new Paint();
		paint.setColor(Color.YELLOW);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create("BOLD", Typeface.BOLD));

		addIconBitmap = Bitmap.createScaledBitmap(addIconBitmap, MainActivity.iconSize, MainActivity.iconSize, true);

		// Example: a dialSize of 500 gives a 480 px dial and a delete button of (int)(500 * 0.06)
		// = 30 px square.
		dialBitmap = Bitmap.createScaledBitmap(dialBitmap, MainActivity.dialSize - 20, MainActivity.dialSize - 20, true);
		cursorBitmap = Bitmap.createScaledBitmap(cursorBitmap, MainActivity.dialSize / 2, (int) (MainActivity.dialSize * 0.34061), true);
		int deleteButtonWidth = (int) (MainActivity.dialSize * 0.06);
		deleteBitmap = Bitmap.createScaledBitmap(deleteBitmap, deleteButtonWidth, deleteButtonWidth, true);
		deleteOnBitmap = Bitmap.createScaledBitmap(deleteOnBitmap, deleteButtonWidth, deleteButtonWidth, true);
		
	}

	private double distance(float x1, float y1, float x2, float y2) {
		return Math.hypot(x1 - x2, y2 - y1);
	}
 
	
	/**
	 * Creates the add entry once and moves it to the end of a non-empty list; a null or empty list
	 * is left without it, and onDraw then draws no icons.
	 */
	private void ensureAddItem() {
		if (items != null && items.size() > 0) {
			if (addItem == null) {
				addItem = new SceneItem(0, "添加", new Bitmap[] { addIconBitmap }, new ArrayList(), "", "", 0);
			}
			items.remove(addItem);
			items.add(addItem);
		}
	}
	
	/**
	 * 旋转到指定角度
	 * @param degree
	 */
	private void rotateToDegree(float degree) {
		HttpUtil.logMessage(TAG, "dialToDegree"+degree);
		// The handler reads targetDegree when message 102 arrives 300 ms later.
		targetDegree = degree;
		handler.sendEmptyMessageDelayed(102, 300);
	}

	float targetDegree;
	
	/**
	 * 在轮子上按角度绘制情景图标，rect记录该图标的点击范围
	 */
	private void drawItemIcon(Canvas canvas, Bitmap bitmap, float rotateDegree, int cX, int cY, int radius, RectF rect, SceneItem item) {
		Matrix matrix = new Matrix();

		// Angle 0 points straight up and angles grow clockwise, so at 90 degrees the icon sits
		// radius pixels to the right of the centre.
		float x = (float) (cX + Math.sin(Math.toRadians(rotateDegree)) * radius);
		float y = (float) (cY - Math.cos(Math.toRadians(rotateDegree)) * radius);
		// The hit area is the icon bounds grown by touchPadding on every side, e.g. a 60 px wide
		// icon gets an 80 px wide area.
		rect.left = x - bitmap.getWidth() / 2 - touchPadding;
		rect.right = x + bitmap.getWidth() / 2 + touchPadding;
		rect.top = y - bitmap.getHeight() / 2 - touchPadding;
		rect.bottom = y + bitmap.getHeight() / 2 + touchPadding;
		matrix.postTranslate(x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2);
		canvas.drawBitmap(bitmap, matrix, paint);
		// Only the focused scene's icon gets the delete badge, pinned to the top-right corner of
		// its hit area and switched to the pressed image while that item is pressed.
		if (focusedItem != null && bitmap != addIconBitmap && bitmap == focusedItem.bitmaps[0]) {
			matrix.reset();
			matrix.postTranslate(rect.right - deleteBitmap.getWidth(), rect.top);
			//判断当前是pressed状态
			canvas.drawBitmap(item == pressedItem ? deleteOnBitmap : deleteBitmap, matrix, paint);
		}
	}

	private void handleTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (focusedItem != null) {
				// A press outside dialBounds drops the focus, so the following tap no longer
				// deletes.
				if (!dialBounds.contains(event.getX(), event.getY())) {
					focusedItem = null;
				}
			}
			
			// The first hit area containing the point wins; its item and bounds are stored, and
			// message 101 is posted for one second later, to be withdrawn if the finger lifts or
			// moves off first.
			for (RectF rect : itemRects) {
				if (rect.contains(event.getX(), event.getY())) {
					pressedItem = (SceneItem) rectToItem.get(rect);
					pressTime = System.currentTimeMillis();
					pressRect.bottom = rect.bottom;
					pressRect.top = rect.top;
					pressRect.left = rect.left;
					pressRect.right = rect.right;
					handler.sendEmptyMessageDelayed(101, 1000);
					return;
				}
			}
			// 没有按到图标时与移动时一样处理
			if (pressedItem != null && pressRect.contains(event.getX(), event.getY())) {
				break;
			}
			handler.removeMessages(101);
			pressedItem = null;
			break;
		case MotionEvent.ACTION_UP:
			long now = System.currentTimeMillis();
			// Only presses released within 300 ms count as taps; longer holds fall through to
			// clearing the press.
			if (pressedItem != null && now - pressTime < 300) {
				if (pressedItem == addItem) {
					if (changeListener != null) {
						// The listener is told the centre of the pressed hit area.
						changeListener.onAddRequested((pressRect.left + pressRect.right)/2f, (pressRect.top + pressRect.bottom)/2f);
					}
					return;
				} else {
					if (focusedItem != null) {
						for (int i = 0; i < items.size(); i++) {
							if (items.get(i).equals(pressedItem)) {
								if (pressedItem == focusedItem) {
									// Fewer than three entries means one scene plus the add entry,
									// and that last scene is kept.
									if (items.size() < 3) {
										HttpUtil.showToast(getContext(), "至少要有一个情景，请先添加！");
										focusedItem = null;
										return;
									}
									// Tapping the focused scene deletes it; tapping any other
									// scene while one is focused selects it instead.
									items.remove(pressedItem);
									invalidate();
									if (changeListener != null) {
										changeListener.onSceneRemoved(pressedItem);
									}
									focusedItem = null;
									return;
								}
							}
						}
					}
					
					// Dial angle that brings the pressed item to 90 degrees, e.g. index 2 gives 2
					// * -45 + 90 = 0; message 103 follows 500 ms later.
					selectionOffset = items.indexOf(pressedItem) * -45 + 90;
					handler.sendEmptyMessageDelayed(103, 500);
				}
			}
			handler.removeMessages(101);
			pressedItem = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedItem != null && pressRect.contains(event.getX(), event.getY())) {
			} else {
				handler.removeMessages(101);
				pressedItem = null;
			}
			
			break;
		}
		
	}
	
	float selectionOffset;

	float prevTouchX, prevTouchY;
	public void insertItem(SceneItem item) {
		// Inserts before the last entry, which ensureAddItem keeps as the add entry, then posts
		// message 104.
		items.add(items.size()-1, item);
		handler.sendEmptyMessage(104);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAlpha(0);
		// The filter turns on anti-aliasing and bitmap filtering for everything drawn on this
		// canvas afterwards.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
		paint.setAlpha(255);

		// render dial
		canvas.drawRect(new RectF(centerX-2, centerY-2, centerX +2, centerY+2), paint);
		Matrix matrix = new Matrix();
		matrix.postTranslate(centerX - dialBitmap.getWidth() / 2, centerY - dialBitmap.getHeight() / 2);
		matrix.postRotate(dialAngle, centerX, centerY);
		canvas.drawBitmap(dialBitmap, matrix, paint);

		// render cursor
		matrix.reset();
		// The cursor is pinned to the left edge, vertically centred, and does not rotate.
		matrix.postTranslate(0, centerY - cursorBitmap.getHeight() / 2);
		canvas.drawBitmap(cursorBitmap, matrix, paint);

		if (items == null || items.size() <= 0)
			return;

		// 场景数据加载以后, 也是处理并初始化UI
		int radius = (int) (dialRadius * 0.817 - (((SceneItem) items.get(0)).bitmaps[0].getHeight() / 2));
		int size = items.size();
		int loopCount = 0;
		// Walks from the last item down, so earlier items are drawn over later ones and receive
		// itemRects in that order.
		for (int i = size - 1; i >= 0; i--) {
			SceneItem item = (SceneItem) items.get(i);
			float adjustedAngle = dialAngle + i * 45;
			// Positions past 270 or before -90 degrees are skipped and get no hit area.
			if (adjustedAngle  > 270 || adjustedAngle < -90 ) { //超出范围的不绘制
				continue;				
			}
			
			// If item 0 has turned past 120 degrees, the dial is sent back to 90 and the frame
			// ends early.
			if(i == 0 && adjustedAngle>= 120){
				//第一个情景转过了选中位置，回到90度
				rotateToDegree(90);
				return;
			}
			// Turning the last entry below 120 degrees asks the listener to add a scene at the
			// point 45 degrees below-right of the centre (0.7071 is cos 45), then rotates back;
			// five entries give -45 * (5 - 4) = -45, leaving the last one at 135.
			if(i == items.size()-1 && adjustedAngle < 120){
				//最末尾情景越过了120度，通知监听器并回转
				if (changeListener != null) {
					EventFilterView.lastDismissTime = System.currentTimeMillis();
					changeListener.onAddRequested((float)(centerX + radius * 0.7071), (float)(centerY + radius * 0.7071));
				}
				rotateToDegree(-45*(items.size()-4));
				return;
			}
			// The slot at 90 degrees is mapped here, but loopCount does not advance, so the next
			// drawn icon reuses and remaps that rect.
			rectToItem.put(itemRects[loopCount], item); //将点击区域与items的内容对应起来
			if (adjustedAngle == 90) {
				// Selection is reported once per item, and only when more than one entry exists.
				if (changeListener != null && item != lastReportedItem) { //不同的场景
					if (size > 1) {
						changeListener.onSceneSelected(i, item, items);
						lastReportedItem = item;
					}
				}
			} else {
				drawItemIcon(canvas, item.bitmaps[0], adjustedAngle, (int) centerX, (int) centerY, radius, itemRects[loopCount], item);

				loopCount++;
				
			}
			// 靠近选中位置时，显示情景名称和第二张图
			if (adjustedAngle < 110 && adjustedAngle > 70) {
				if (item.bitmaps.length > 1 && item.bitmaps[1] != null) {
					paint.setColor(textColor);
					int textSize = (int) (viewWidth * 0.13);
					if (item.sceneName.length() > 4) {
						textSize = (int) (viewWidth * 0.11);
					}
					paint.setTextSize(textSize);
					canvas.drawText(item.sceneName, getWidth() * 1 / 20, (float) (centerY + textSize * 0.4), paint);
					int alpha = paint.getAlpha();
					canvas.drawBitmap(item.bitmaps[1], centerX + radius - item.bitmaps[1].getWidth() / 2, centerY - item.bitmaps[1].getHeight() / 2, paint);
					paint.setAlpha(alpha);
				}
			}
		}
		// Once the dial is 45 degrees or more from lastSnapAngle, a sound plays and lastSnapAngle
		// moves by whole steps; going from 90 to 0 gives off = -90 and 90 + (-2) * 45 = 0.
		float off = dialAngle - lastSnapAngle;
		if (Math.abs(off) >= 45) {
			MediaPlayer player = MediaPlayer.create(getContext(), R.raw.effect);
			if (player != null) {
				player.setOnCompletionListener(completionListener);
				player.start();
			}
			lastSnapAngle += (int) (off / 45) * 45;
		}
	} 

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		viewWidth = getWidth();
		viewHeight = getHeight();

		// dialRadius equals the view width, and dialBounds is a square of that radius around the
		// centre.
		centerY = viewHeight / 2;
		dialRadius = viewWidth;
		dialBounds.set(centerX - dialRadius, centerY - dialRadius, centerX + dialRadius, centerY + dialRadius);
		HttpUtil.logMessage(TAG, "onLayout width = " + viewWidth + " heigh= " + viewHeight);
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.requestFocus();
		
		handleTouch(event);
		
		float currentX = event.getX();
		float currentY = event.getY();
		double previousDelta, currentDelta, delta;
		int direction = 0;
		// prevTouchX is 0 after ACTION_UP, so rotation starts only once a previous point has been
		// stored.
		if (prevTouchX != 0 && event.getAction() == MotionEvent.ACTION_MOVE) {

			// Strokes near or past the rim return false, skipping the redraw and leaving the
			// previous point unchanged.
			if (distance(currentX, currentY, centerX, centerY) > dialRadius -20) {
				return false;
			}
			
			// direction 1 means clockwise motion on screen; a stroke that crosses a centre line
			// keeps 0 and turns the dial the other way.
			if (currentY < centerY && prevTouchY < centerY) { // Top side of the
																// wheel
				if (currentX - prevTouchX > 0)
					direction = 1;
				else
					direction = 0;
			} else if (currentY > centerY && prevTouchY > centerY) { // Bottom
																		// side
																		// of
																		// the
																		// wheel
				if (currentX - prevTouchX < 0)
					direction = 1;
				else
					direction = 0;
			} else if (currentX < centerX && prevTouchX < centerX) { // Left side
																		// of
																		// the
																		// wheel
				if (currentY - prevTouchY < 0)
					direction = 1;
				else
					direction = 0;
			} else if (currentX > centerX && prevTouchX > centerX) { // Right
																		// side
																		// of
																		// the
																		// wheel
				if (currentY - prevTouchY > 0)
					direction = 1;
				else
					direction = 0;
			}
			previousDelta = distance(prevTouchX, prevTouchY, centerX, centerY);
			currentDelta = distance(currentX, currentY, centerX, centerY);
			double distance = distance(prevTouchX, prevTouchY, currentX,
					currentY);
			// The law of cosines on the triangle formed by the centre, the previous point and the
			// current point gives the cosine of the angle swept at the centre; acos turns it into
			// the degrees added or removed.
			delta = ((previousDelta * previousDelta)
					+ (currentDelta * currentDelta) - (distance * distance))
					/ (2 * previousDelta * currentDelta);
			// rounding can take a straight stroke's cosine past 1, where acos gives NaN
			delta = Math.max(-1, Math.min(1, delta));
			if (direction != 0) {
				dialAngle = (float) (dialAngle + Math.toDegrees(Math.acos(delta)));
			} else {
				dialAngle = (float) (dialAngle - Math.toDegrees(Math.acos(delta)));
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			//松手后转到最近的45度位置
			rotateToDegree(((int) (dialAngle / 45) + (int) (dialAngle % 45 / 23)) * 45);
			// Zeroing both points lets the next stroke start afresh through the prevTouchX check.
			currentX = 0;
			currentY = 0;
			prevTouchX = 0;
			prevTouchY = 0;
		}
		invalidate();
		prevTouchX = currentX;
		prevTouchY = currentY;
		return true;
	}

	public void setChangeListener(SceneListener listener) {
		changeListener = listener;
	}

	/**
	 * Keeps the caller's list itself, appends the add entry to it and posts message 104.
	 */
	public void setStates(List states) {
		this.items = states;
		ensureAddItem();
		handler.sendEmptyMessage(104);

	}
}

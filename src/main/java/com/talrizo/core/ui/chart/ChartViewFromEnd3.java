/*
 * Draws a horizontally scrolled line chart in which item 0 sits at an anchor x and higher indices
 * lie to its left, reached by scrolling to negative x. Each draw maps items to x from scrollX and
 * anchorX, joins neighbours into a line with a gradient fill below, then draws dots, texts, and
 * either labels or the indicator view. Touches pass through a GestureDetector: drags and flings
 * move the scroll within bounds, and once motion stops settleScroll snaps the current item onto
 * the anchor. onDraw writes currentIndex and anchorTargetX, which settleScroll and the posted
 * callbacks read.
 */
package com.talrizo.core.ui.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil2;

import java.util.LinkedList;
import java.util.List;

public class ChartViewFromEnd3 extends View implements GestureDetector.OnGestureListener {
	
	/**
	 * Gets the indicator's text and unit views once, when the listener is set, then fills them for
	 * the current item; onIndicatorShow returns true when the indicator must be measured again.
	 */
	public static interface TextIndicatorListener{
		public void onIndicatorReady(ChartViewFromEnd3 chart, TextView textView, TextView unitView);
		public boolean onIndicatorShow(ChartViewFromEnd3 chart, TextView textView, TextView unitView, ChartItem item, int itemIndex);
	}

	/**
	 * onIndexChanged is posted when a draw finds a new current item; onDragSettled runs after a
	 * snap has finished.
	 */
	public static interface DragChangeListener{
		public void onIndexChanged(int index);
		public void onDragSettled(int index);
	}
	
	public static class AnchorCalculator{
		/**
		 * The default anchor is the middle of the view, so a width of 1080 gives 540.
		 */
		protected int calculateAnchor(int viewWidth){
			return viewWidth >> 1;
		}
	}
	
	ChartViewFromEnd3.DragChangeListener dragListener;

	TextIndicatorListener indicatorListener;

	ChartAdapter adapter = new ChartAdapter() {
		
		@Override
		public ChartItem createItem(int index) {
			ChartItem item = new ChartItem();
			item.amount = (float)(120 + Math.random() * 5);
			item.value = (float)(30 + Math.random() * 1);
			item.text = "" + index;
			return item;
		}
		
		@Override
		public int getCount() {
			// Outside edit mode this reports no items, so the random items above appear only in
			// the layout editor.
			return ChartViewFromEnd3.this.isInEditMode() ? 100 : 0;
		}
	};

	Path fillPath = new Path();
	Path linePath = new Path();
	Paint linePaint = new Paint();
	Paint textPaint = new Paint();
	
	int colorStart = Color.WHITE;
	int colorEnd = Color.WHITE;

	AnchorCalculator anchorCalculator = new AnchorCalculator();
	
	public ChartViewFromEnd3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public ChartViewFromEnd3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	/**
	 * Set by anchorCalculator during a draw only while it is zero or less, so it stays fixed after
	 * the first draw.
	 */
	int anchorX;
	
	int viewWidth, viewHeight, itemWidth, itemCount, itemMinHeight;
	
	int textHeight = 40, textGapExtra = 0; 
	
	View indicatorView;

	GestureDetector gestureDetector;
	
	Drawable fadeDrawable, dotDrawable;
	
	int dotRadius;

	public void init(Context context, AttributeSet attrs) {
		try{
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}catch(Throwable t){
			this.setLayerType(View.LAYER_TYPE_NONE, null);
		}
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.app);
		itemMinHeight = ViewUtil2.dpToPx(context, 7);
		textHeight = ViewUtil2.dpToPx(context, 30);
		
		linePaint.setAntiAlias(true);
		linePaint.setDither(false);
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(ViewUtil2.dpToPx(context, 1));
		
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(ViewUtil2.dpToPx(context, 10));
		textPaint.setAntiAlias(true);
		
		itemWidth = ViewUtil2.dpToPx(getContext(), 80);
		
		// The fill and dot drawables come from the app styleable attributes, with default
		// resources when they are unset.
		fadeDrawable = getResources().getDrawable(a.getResourceId(R.styleable.app_drawable, R.drawable.chart_fade_red));
		dotDrawable = getResources().getDrawable(a.getResourceId(R.styleable.app_dotBitmap, R.drawable.chart_circle_2));
		// The dot radius is the bitmap's pixel width divided by density, so 24 at density 3 gives
		// 8; any other drawable uses 3dp.
		if(dotDrawable instanceof BitmapDrawable && ((BitmapDrawable)dotDrawable).getBitmap() !=null && getResources().getDisplayMetrics().density > 0){
			dotRadius = (int)(((BitmapDrawable)dotDrawable).getBitmap().getWidth() / getResources().getDisplayMetrics().density);
		}else{
			dotRadius = ViewUtil2.dpToPx(context, 3);
		}
		
		scroller = new Scroller(context);
		
		if(this.isInEditMode()){
			setAdapter(adapter);
		}
		
		indicatorView = LayoutInflater.from(context).inflate(R.layout.chart_text_indicator, null);
		a.recycle();
		
	}

	public void setAnchorCalculator(AnchorCalculator anchorCalculator){
		if(anchorCalculator!=null)this.anchorCalculator = anchorCalculator;
	}
	
	public void setAdapter(ChartAdapter adapter) {
		this.adapter = adapter;
		if(adapter!=null){
			adapter.setObserver(this);
			
			// Clearing the cache and recomputing ranges here lets the next draw pass
			// hasValidRanges.
			adapter.refresh(true);
		}
		postInvalidate();
	}
	
	public void setOnChartDragChangeListener(ChartViewFromEnd3.DragChangeListener dragListener){
		this.dragListener = dragListener;
	}

	public void setTextIndicatorListener(TextIndicatorListener indicatorListener){
		this.indicatorListener = indicatorListener;
		if(this.indicatorListener!=null){
			this.indicatorListener.onIndicatorReady(this, (TextView)indicatorView.findViewById(R.id.text), (TextView)indicatorView.findViewById(R.id.unit));
		}
	}
	
	public ChartAdapter getAdapter() {
		return adapter;
	}
	public void setItemWidth(int width) {
		this.itemWidth = width;
	}
	public void setItemMinHeight(int itemMinHeight) {
		this.itemMinHeight = itemMinHeight;
	}
	public void setTextHeight(int textHeight) {
		this.textHeight = textHeight;
	}
	
	public void setTextGapExtra(int textGapExtra){
		this.textGapExtra = textGapExtra;
	}
	
	public int getCurrentIndex(){
		return this.currentIndex;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (adapter == null) {
			return;
		}
		
		visibleItems.clear();
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		itemCount = adapter != null ? adapter.getCount() : 0;

		// Nothing is drawn until every adapter range has min no greater than max and there is at
		// least one item.
		if(adapter == null || !adapter.hasValidRanges() || itemCount==0){
			return;
		}
		
		fillPath.reset();
		
		linePath.reset();
		
		int scrollX = getScrollX();
		
		if(anchorX <= 0){
			anchorX = anchorCalculator.calculateAnchor(viewWidth);
		}
		// This is the left edge of the first slot, chosen so that each slot's content x minus
		// anchorX is a multiple of itemWidth. With anchorX 540, itemWidth 200 and scrollX 0, slots
		// start at -60 and the one at 540 is index 0.
		int start = -(itemWidth - ((anchorX - scrollX) % itemWidth));
		Float firstXForFill = null, lastXForFill = null;

		for(int x = start; x <= viewWidth; x += itemWidth){
			int xv = x + scrollX;
			// The division is exact and the index grows leftwards: with scrollX 0 the slot at 340
			// is index 1, and the slot at 740 is -1, which is skipped.
			int index = -(xv - anchorX) / itemWidth;
			if(!isValidIndex(index)){
				continue;
			}
			
			// The item whose screen x is within half an item of the anchor becomes current, and
			// its content x is kept as the snap target.
			if(x > anchorX - (itemWidth >> 1) && x < anchorX + (itemWidth >> 1)){
				// The listener is posted rather than called, so it runs after this draw and reads
				// currentIndex at that time.
				if(currentIndex!=index){
					// 线程回调
					this.post(indexChangedTask);
				}
				anchorTargetX = xv;
				currentIndex = index;
			}

			ChartItem itm = adapter.getItem(index);
			
			if(itm==null){
				continue;
			}
			
			visibleItems.add(itm);
			
			float y = valueToY(itm);
			
			itm.screenX = xv;
			itm.screenY = y;

			// Hidden items keep their position but add no point to the paths and get no dot or
			// text.
			if(itm.hidden)continue;
			
			if(firstXForFill==null){
				fillPath.moveTo(xv, y);
				linePath.moveTo(xv, y);
				firstXForFill = xv + 0f;
			}
			
			// Each item is joined to index - 1, the item one width to its right; reaching index 0
			// ends the loop.
			ChartItem itm2 = null;
			if(isValidIndex(index - 1)){
				itm2 = adapter.getItem(index - 1); 
			}

			if(itm2 == null){
				break;
			}

			if(itm2.hidden)continue;
			
			lastXForFill = xv + (itemWidth + 0f);
			float x2 = xv + itemWidth;
			float y2 = valueToY(itm2);
			
			linePath.lineTo(x2, y2);
			fillPath.lineTo(x2, y2);
			
			visibleItems.add(itm2);
			
			itm2.screenX = x2;
			itm2.screenY = y2;
		}
		
		// The fill is closed along the bottom of the view and used as a clip. The canvas is then
		// shifted by scrollX so the gradient's bounds cover the visible area while the clip stays
		// in content coordinates.
		if(firstXForFill!=null && lastXForFill!=null){
			fillPath.lineTo(lastXForFill, getHeight());
			fillPath.lineTo(firstXForFill, getHeight());
			fillPath.close();
			canvas.save();
			canvas.clipPath(fillPath);
			canvas.translate(scrollX, 0);
			fadeDrawable.setBounds(0, 0, getWidth(), getHeight());
			fadeDrawable.draw(canvas);
			canvas.restore();
		}
		
		if(firstXForFill!=null && lastXForFill!=null){
			canvas.drawPath(linePath, linePaint);
		}
		
		for(int x = start; x <= viewWidth; x += itemWidth){
			int xv = x + scrollX;
			int index = -(xv - anchorX) / itemWidth;
			if(!isValidIndex(index)){
				continue;
			}
	
			ChartItem itm = adapter.getItem(index);
			if(itm == null)continue;
			
			float y = valueToY(itm);

			if(itm.hidden)continue;
			
			// The factor falls linearly from 1 at the anchor to 0 one item away; 100px off with
			// itemWidth 200 gives 0.5, which scales both the dot radius and the colour blend.
			float factor = 1.0f - (Math.abs(x - anchorX) > itemWidth ? 1.0f : (Math.abs(x - anchorX) / (float)itemWidth));
			
			float v = dotRadius * factor;
			dotDrawable.setBounds((int)(xv - v), (int)(y - v), (int)(xv + v), (int)(y + v));
			dotDrawable.draw(canvas);
			
			textPaint.setColor(ViewUtil2.blendColor(this.colorEnd, this.colorStart, factor));
			
			//计算绘制文字
			drawTextLines(canvas, itm.text, xv);
			
			drawItemLabel(canvas, itm, index, xv, y);
			
		}
		
		drawnOnce = true;
		
	}

	/**
	 * Places the text's lines in the bottom band with even gaps ch. With textHeight 90, no extra
	 * gap, line height 30 and two lines, ch is 10, so the first line ends 50 above the bottom and
	 * the second ends 10 above it.
	 */
	private void drawTextLines(Canvas canvas, String text, float xv) {
		if(text != null){
			String[] lines = text.split("\n");
			if(lines!=null && lines.length > 0){
				float fh = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
				float ch = (textHeight - this.textGapExtra - fh * lines.length) / (lines.length + 1); 
				for(int i = 0; i < lines.length; i ++){
					float ty = lines.length - i;
					ty *= ch;
					ty += fh * (lines.length - 1 - i);
					canvas.drawText(lines[i], xv, viewHeight - ty - textPaint.getFontMetrics().descent , textPaint);
				}
			}
			
		}
	}

	/**
	 * The current item shows the indicator view centred on it, above the dot by twice the radius.
	 * The translate subtracts half the indicator's width because its layout x is 0. Other
	 * items draw their label lines above y.
	 */
	private void drawItemLabel(Canvas canvas, ChartItem item, int itemIndex, float xv, float y) {
		if(itemIndex == currentIndex && indicatorListener!=null){
			TextView textView = (TextView)indicatorView.findViewById(R.id.text);
			TextView unitView = (TextView)indicatorView.findViewById(R.id.unit);
			// When the listener reports a layout change the indicator is measured again; otherwise
			// its previous size is used.
			boolean layoutChanged = indicatorListener.onIndicatorShow(this, textView, unitView, item, itemIndex);
			if(layoutChanged){
				measureAndLayout(indicatorView);
			}
		
			if(indicatorView!=null){
				canvas.save();
				canvas.translate(xv - (indicatorView.getWidth() >> 1), y - indicatorView.getHeight() - dotRadius * 2);
				indicatorView.draw(canvas);
				canvas.restore();
			}
		}else{
			// Other items use the same spacing as the bottom text, counted upward from the dot's
			// y.
			String[] lines = item.label!=null?item.label.split("\n"):null;
			if(lines!=null && lines.length > 0){
				float fh = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
				float ch = (textHeight - this.textGapExtra - fh * lines.length) / (lines.length + 1); 
				for(int i = 0; i < lines.length; i ++){
					float ty = lines.length - i;
					ty *= ch;
					ty += fh * (lines.length - 1 - i);
					canvas.drawText(lines[i], xv, y - ty - textPaint.getFontMetrics().descent , textPaint);
				}
			}
		}
	}

	private boolean isValidIndex(int currentIndex) {
		return currentIndex >= 0 && currentIndex < itemCount;
	}

	/**
	 * Plot height is the view height minus the text band and the vertical padding.
	 */
	public float getItemHeight(){
		return viewHeight - textHeight - getPaddingTop() - getPaddingBottom();
	}
	
	public float getItemMinY(){
		return getPaddingTop();
	}

	public float getItemMaxY(){
		return getPaddingTop() + getItemHeight();
	}
	
	/**
	 * Maps value linearly using range 0: min lands at getItemMaxY, and max lands itemMinHeight
	 * plus dotRadius below the top padding. With no padding, height 500, textHeight 100,
	 * itemMinHeight 20, dotRadius 10 and range 0 to 10, value 5 gives 400 - 5 * 370 / 10 = 215.
	 */
	public float valueToY(ChartItem itm){
		float v = itm.value;
		float f = getItemMaxY();
		ChartRange range = adapter.getRange(0);
		
		// A flat range puts every item in the middle of the plot, and an inverted one puts it
		// itemMinHeight above the bottom.
		if (range.max == range.min) {
			f -= ((int)getItemHeight() >> 1);
		} else if(range.max <= range.min){
			f -= itemMinHeight;
		}else{
			float v1 = this.getItemHeight() - itemMinHeight - this.dotRadius;
			f -= (v - range.min) * v1 / (range.max - range.min);
		}
		return f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(gestureDetector==null){
			gestureDetector = new GestureDetector(getContext(), ChartViewFromEnd3.this);
		}
		
		boolean b = gestureDetector.onTouchEvent(event);
		
		// When the detector does not consume an up or cancel, for example at the end of a drag
		// with no fling, dragging ends and the scroll snaps.
		if(!b){
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				dragging = false;
				settleScroll();
				break;

			default:
				break;
			}
			b = super.onTouchEvent(event);
		}
		return b;
	}
	
	boolean dragging = false;
	boolean drawnOnce = false;
	boolean settled = false;
	
	List<ChartItem> visibleItems = new LinkedList<ChartItem>();

	/**
	 * Stops any fling or snap and any pending settled callback; returning true keeps the detector
	 * receiving this gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		dragging = true;
		settled = false;
		scroller.abortAnimation();
		removeCallbacks(dragSettledTask);
		this.getParent().requestDisallowInterceptTouchEvent(false);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		dragging = false;
		for (ChartItem item : visibleItems) {
			// Items with a zero coordinate are treated as not yet positioned.
			if (item.screenX == 0 || item.screenY == 0) {
				continue;
			}
			float x = item.screenX - getScrollX();
			if (e.getX() > x - (itemWidth >> 1) && e.getX() < x + (itemWidth >> 1)) {
				// Scrolls so the tapped item lands on the anchor: content x 340 with scrollX 0 and
				// anchorX 540 gives dx -200.
				scroller.startScroll(getScrollX(), 0, (int)(item.screenX - (getScrollX() + anchorX)), 0);
				ViewCompat.postInvalidateOnAnimation(ChartViewFromEnd3.this);
			}
		}

		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		getParent().requestDisallowInterceptTouchEvent(true);
		int count = adapter.getCount();
		// The lowest scrollX puts the last item at the anchor and 0 puts item 0 there; 5 items of
		// width 200 allow -800 to 0.
		count = -itemWidth * (count - 1);
		if(getScrollX() + distanceX < count){
			this.scrollTo(count, 0);
		}else if(getScrollX() + distanceX > 0){
			this.scrollTo(0, 0);
		}else{
			this.scrollBy((int) distanceX, 0);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	Scroller scroller;
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		int count = adapter.getCount();
		count = -itemWidth * (count - 1);
		
		this.dragging = false;
		scroller.forceFinished(true);
		// Velocity is negated because a finger moving right must lower scrollX; the bounds match
		// onScroll.
		scroller.fling(getScrollX(), 0, -(int) velocityX, 0, count, 0, 0, 0);
		ViewCompat.postInvalidateOnAnimation(this);
		return true;
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each frame applies its offset and asks for the next frame. Once
		// it stops and no finger is down, settleScroll either starts a snap or posts the settled
		// callback.
		if(scroller.computeScrollOffset()){
			this.scrollTo(scroller.getCurrX(), 0);
			ViewCompat.postInvalidateOnAnimation(this);
		}else{
			// stop 
			if(!dragging){
				this.settleScroll();
			}
		}
	}

	int currentIndex;
	float anchorTargetX;
	
	final Runnable indexChangedTask = new Runnable() {
		@Override
		public void run() {
			try{
				// The index is read when the task runs, so it may be newer than when it was
				// posted; an out-of-range index is skipped.
				int index = getCurrentIndex();
				if(index >= 0 && index < itemCount && dragListener!=null){
					dragListener.onIndexChanged(index);
				}
			}catch(Exception ex){
				
			}
		}
	};
	
	final Runnable dragSettledTask = new Runnable() {
		@Override
		public void run() {
			if(dragging){
				return;
			}
			
			int index = getCurrentIndex();

			if (index < 0 || index >= itemCount) {
				return;
			}
			
			try{
				if(dragListener!=null){
					dragListener.onDragSettled(index);
				}
			}catch(Exception e){
				
			}
		}
	};
	
	private void settleScroll(){
		// anchorTargetX is set only by a draw, so nothing happens before the first one.
		if(drawnOnce){
			// dx moves the target onto the anchor: target 340 with scrollX -250 and anchorX 540
			// gives 50, a 1000 ms scroll to -200.
			int current = getScrollX() + anchorX;
			int dx = (int)(anchorTargetX - current);
			
			// The settled callback is posted once, after the snap has ended. Any earlier pending
			// one is removed when a new snap starts.
			if(dx!=0){
				scroller.startScroll(getScrollX(), 0, dx, 0, 1000);
				ViewCompat.postInvalidateOnAnimation(this);
				this.removeCallbacks(dragSettledTask);
				settled = false;
			}else if(!settled){
				settled = true;
				this.post(dragSettledTask);
			}
			
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureAndLayout(indicatorView);
	}

	private void measureAndLayout(View view) {
		// Unspecified specs let the indicator take its natural size.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}
	
}

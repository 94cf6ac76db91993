/*
 * Arranges children in one of two modes, chosen by columns. With columns above zero it is a grid:
 * each column gets an equal share of the width left after padding and gaps, a row closes after
 * columns visible children, and with isometry every cell is stretched to the tallest child's
 * height. Otherwise children flow left to right and wrap to a new row when the next one would pass
 * the content width. onMeasure and onLayout each repeat the same branch and row-breaking
 * arithmetic, so a change to one must be mirrored in the other.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * These lists are rebuilt on every flow-mode layout pass and run in parallel: rows.get(i)
     * holds the children of row i, and rowHeights.get(i) holds that row's height.
     */
    private List<List<View>> rows = new ArrayList<List<View>>();
    private List<Integer> rowHeights = new ArrayList<Integer>();

    /**
     * Zero or less selects flow mode and above zero selects the grid. columnsPadding is the
     * horizontal gap and rowsPadding the vertical gap in both modes, while isometry only takes
     * effect in grid mode.
     */
    private int columns = 0;
    private int columnsPadding = 0;
    private int rowsPadding = 0;
    private boolean isometry = false;

    public FlowLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Without attrs all four fields keep their defaults, so a view built in code starts in flow
     * mode. Dimensions are truncated to whole pixels.
     */
    private void readAttributes(Context context, AttributeSet attrs){
        if(attrs!=null){
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.app);
            columns = ta.getInteger(R.styleable.app_columns, 0);
            columnsPadding = (int)ta.getDimension(R.styleable.app_columnsPadding, 0);
            rowsPadding = (int)ta.getDimension(R.styleable.app_rowsPadding, 0);
            isometry = ta.getBoolean(R.styleable.app_isometry, false);

            ta.recycle();
        }
    }

    /**
     * Zero or a negative number switches back to flow mode. requestLayout runs measure and layout
     * again so the new mode takes effect.
     */
    public void setColumns(int columns) {
        this.columns = columns;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // In grid mode positions come from the column index only, so each child spans the full
        // column width whatever its own measured width.
        if(columns>0){
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();

            int childrenNumber = getChildCount();
            int rowBottom = 0;
            int rowTop = paddingTop;
            int currentIndexToRow = 0;

            // This is the same column width as in onMeasure. For example, 1000 wide, 3 columns,
            // gap 20 and padding 10 on each side gives (1000 - 40 - 20) / 3 = 313, with integer
            // division dropping the remainder.
            int width = (getMeasuredWidth() - (columns-1) * columnsPadding - paddingLeft - paddingRight) / columns;
            for(int i = 0; i<childrenNumber; i++) {
                View c = getChildAt(i);
                if (c.getVisibility() == View.GONE) continue;

                // currentIndexToRow is the 1-based column of this child in its row. GONE children
                // are skipped before it counts, so they take no cell.
                currentIndexToRow++;

                int height = c.getMeasuredHeight();

                // The offset is (column - 1) * (width + columnsPadding), so the third column with
                // width 313 and gap 20 starts 666 past paddingLeft.
                int leftPadding = (currentIndexToRow-1 >0 ? (currentIndexToRow-1) * width : 0) + (currentIndexToRow-1 >0 ? (currentIndexToRow-1) * columnsPadding : 0);
                int left = paddingLeft + leftPadding;

                // Get y: rows after the first are separated by rowsPadding
                int top = rowTop;
                // rowTop equals paddingTop only for the first row, so only later rows get the
                // extra gap.
                if(rowTop > paddingTop) {
                    top += rowsPadding;
                }

                int right = left + width;
                int bottom = top + height;

                // This tracks the lowest bottom edge in the current row, so the next row starts
                // below that row's tallest child.
                int maxBottom = Math.max(rowBottom, bottom);

                c.layout(left, top, right, bottom);

                // A row closes after columns children or at the last child index, and the next
                // row's top becomes this row's lowest bottom.
                if (currentIndexToRow % columns == 0|| i == childrenNumber - 1) {
                    // new row
                    currentIndexToRow= 0;
                    rowBottom = 0;
                    rowTop = maxBottom;
                } else {
                    rowBottom = maxBottom;
                }
            }
            return;
        }

        // In flow mode, children are first split into rows with the same wrap test as onMeasure,
        // then placed.
        rows.clear();
        rowHeights.clear();

        int currentWidth = 0;
        int currentHeight = 0;

        List<View> rowViews = new ArrayList<View>();

        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        int childrenNumber = getChildCount();
        for (int i = 0; i < childrenNumber; i++) {
            View c = getChildAt(i);
            if(c.getVisibility() == View.GONE) continue;

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) c.getLayoutParams();

            // The wrap test counts a columnsPadding before every child, including the first in a
            // row, while placement below adds the gap only between children.
            int childWidth = c.getMeasuredWidth();
            int childHeight = c.getMeasuredHeight();

            // Check is this new row
            if ((columnsPadding + childWidth + params.leftMargin + params.rightMargin + currentWidth) > width) {
                // This closes the current row before the child is added. If the very first child
                // is too wide, it stores an empty row of height zero.
                rowHeights.add(currentHeight);
                rows.add(rowViews);

                currentWidth = 0;
                currentHeight = 0;

                rowViews = new ArrayList<View>();
            }

            // Increase current width and current height
            currentWidth += childWidth + columnsPadding + params.leftMargin + params.rightMargin;
            // currentHeight is reset on a new row, so a row's height is the tallest child of that
            // row.
            currentHeight = Math.max(currentHeight, childHeight + params.topMargin + params.bottomMargin);
            rowViews.add(c);

        }
        // report last row of views.
        rowHeights.add(currentHeight);
        // The last row is always added, so even with every child GONE there is one empty row.
        rows.add(rowViews);

        // Layout
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        // Children sit at the top of their row, offset by their own top margin. The row then
        // advances by its stored height plus rowsPadding.
        for (int i = 0, rowsNumber = rows.size(); i < rowsNumber; i++) {
            List<View> row = rows.get(i);
            int rowHeightNow = rowHeights.get(i);
            for (int j = 0; j < row.size(); j++) {
                View c = row.get(j);
                if(c.getVisibility() == View.GONE) continue;

                MarginLayoutParams params = (MarginLayoutParams) c.getLayoutParams();

                int left = paddingLeft + params.leftMargin;

                int top = paddingTop + params.topMargin;
                int right = left + c.getMeasuredWidth();
                int bottom = top + c.getMeasuredHeight();
                c.layout(left, top, right, bottom);

                // The x cursor moves past this child, both its margins and one gap, so the next
                // child begins columnsPadding after this one's right margin.
                paddingLeft += columnsPadding + c.getMeasuredWidth() + params.rightMargin + params.leftMargin;
            }
            paddingLeft = getPaddingLeft();
            paddingTop += rowsPadding + rowHeightNow;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get MarginLayoutParams, which is what lets the casts in flow
        // mode succeed.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In grid mode the measured width is always the width spec size. The height is the sum of
        // row heights, gaps and vertical padding, whatever the height mode.
        if(columns>0 ){
            int childrenNumber = getChildCount();

            int height = 0;
            int heightStep = 0;

            int maxHeight = 0;
            int resultHeight = 0;

            // Width of a single column item
            int width = (MeasureSpec.getSize(widthMeasureSpec) - (columns-1) * columnsPadding - getPaddingLeft() - getPaddingRight()) / columns;

            // Each child's layout width is also set to the column width, so measureChild gives it
            // an exact width spec of that size.
            int childWidthSpeck = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

            // The isometry first pass measures every visible child at wrap-content height to find
            // the tallest one.
            if(isometry) {
                for(int i = 0; i <childrenNumber; i++ ) {
                    View c = getChildAt(i);
                    if(c.getVisibility() == View.GONE) continue;
                    // Try to find maximum height
                    c.getLayoutParams().width = width;
                    c.getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
                    measureChild(c, childWidthSpeck, heightMeasureSpec);
                    maxHeight = Math.max(c.getMeasuredHeight(), maxHeight);
                }
            }

            // Vertical padding is added here because measureChild subtracts it again. With a
            // MATCH_PARENT height, each child then gets exactly maxHeight.
            int heightSpeck = MeasureSpec.makeMeasureSpec(maxHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);

            // heightStep carries the tallest height so far in the open row, and height counts the
            // rows.
            int currentRowColumn = 0;
            for(int i = 0; i <childrenNumber; i++ ) {
                View c = getChildAt(i);
                if(c.getVisibility() == View.GONE) continue;

                currentRowColumn++;
                int newRowHeight;
                if(isometry) {
                    c.getLayoutParams().width = width;
                    c.getLayoutParams().height=ViewGroup.LayoutParams.MATCH_PARENT;
                    measureChild(c, childWidthSpeck, heightSpeck);
                    newRowHeight = maxHeight;
                } else {
                    c.getLayoutParams().width = width;
                    measureChild(c, childWidthSpeck, heightMeasureSpec);
                    // Without isometry maxHeight stays 0, so this is the running maximum of the
                    // row. For example, children of 40, 70 and 55 in a 3-column row close it at
                    // 70.
                    newRowHeight = Math.max(maxHeight, Math.max(c.getMeasuredHeight() , heightStep));
                }
                heightStep = newRowHeight;
                // i == childrenNumber - 1 only matches when the last child is visible. Otherwise
                // the open row is added after the loop through heightStep.
                if (currentRowColumn % columns == 0 || i == childrenNumber - 1) {
                    // end of row
                    heightStep = 0;
                    resultHeight += newRowHeight;
                    height++;

                    currentRowColumn = 0;
                }

            }

            // add last row

            if(heightStep>0){
                resultHeight += heightStep;
                height++;
            }

            // n rows get n - 1 gaps. For example, 3 rows of 70 with rowsPadding 8 and padding 10
            // top and bottom give 210 + 16 + 20 = 246.
            resultHeight += Math.max(0, height-1) * rowsPadding + getPaddingTop() + getPaddingBottom();

            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resultHeight);
            return;
        }

        // Flow mode forms rows with the same wrap rule as layout. For example, with content width
        // 300, gap 10 and three children 100 wide without margins, the running width goes 110,
        // then 220, then 330 > 300 wraps, so two fit per row.
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int currentWidth = 0;
        int currentHeight = 0;

        int maxWidth = 0;
        int maxHeight = 0;

        int currentRowColumn = 0;
        int currentRowLine = 0;

        // Measure each child.
        int childrenNumber = getChildCount();
        for (int i = 0; i < childrenNumber; i++) {
            View c = getChildAt(i);
            if(c.getVisibility() == View.GONE) continue;

            // Children are measured against the parent specs less padding, and their margins are
            // then added to the sizes used for rows.
            measureChild(c, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams params = (MarginLayoutParams) c.getLayoutParams();

            // Increase existing width and height on view and it's margin.
            int childWidth = c.getMeasuredWidth() +  params.leftMargin +  params.rightMargin;
            int childHeight= c.getMeasuredHeight() +  params.topMargin +  params.bottomMargin;

            // Check is this new row
            if ((currentWidth + columnsPadding + childWidth) > sizeWidth) {

                // Closing a row feeds its width into maxWidth and adds its height to the total,
                // then the current child opens the next row.
                maxWidth = Math.max(currentWidth, maxWidth);
                // A finished row is counted by the height of that row's tallest child.
                maxHeight += currentHeight;

                currentWidth = columnsPadding + childWidth;
                currentHeight = childHeight;

                currentRowColumn = 1;
                currentRowLine++;
            } else {
                // Increase current width and current hight
                currentWidth += columnsPadding + childWidth;
                currentHeight = Math.max(currentHeight, childHeight);
                currentRowColumn++;
            }
        }

        // Max width and max height for last row


        if(currentRowColumn>0) {
            // The open row is counted here, and its width and height are added just below rather
            // than in the loop.
            currentRowLine++;
        }
        maxWidth = Math.max(maxWidth, currentWidth);
        maxHeight += getPaddingTop() + currentHeight + getPaddingBottom() + Math.max(0, currentRowLine-1) * rowsPadding ;

        // EXACTLY keeps the given size. AT_MOST and UNSPECIFIED both report the content size,
        // which is not clamped to the spec size.
        setMeasuredDimension(
                (modeWidth == MeasureSpec.EXACTLY)
                        ? MeasureSpec.getSize(widthMeasureSpec) : maxWidth + getPaddingLeft() + getPaddingRight(),
                (modeHeight == MeasureSpec.EXACTLY)
                        ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight);
    }
}

/*
 * Base for TV fragments built around a one-row HorizontalGridView that responds to both focus and
 * touch. Selection changes and taps feed a small state machine. childPosition and selectedItemView
 * follow the selected item, and currentState records whether the upper (0) or lower (1) half of
 * that item, or a region above or below the activity's focus view, was last chosen. Subclasses
 * react through onGridFocusChanged and onGridFocusLost. Touches arrive through a gesture detector
 * registered as a touch interceptor on the host activity, which must be a FocusActivity. The
 * skipFocus and pressed flags decide whether clearGridFocus really drops focus.
 */
package com.prilenor.tv.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.gridview.HorizontalGridView;
import com.talrizo.core.ui.gridview.OnChildSelectedListener;
import com.prilenor.tv.R;

public abstract class BaseGridFragmentTV extends BaseFragmentTV {

    protected GestureDetector gestureDetector;
    protected TouchInterceptor touchListener;

    /**
     * True while the grid holds focus as far as this class tracks it; set by focus requests and
     * touch-down, cleared by clearGridFocus.
     */
    protected boolean gridFocused = false;
    /**
     * One-shot guard: while set, the next clearGridFocus without a press only resets the flag and
     * keeps focus. It starts true, so the first such call is absorbed.
     */
    protected boolean skipFocus = true;

    protected boolean pressed = false;
    /**
     * Set by fling or scroll gestures and reset on each touch-down; while set, isTouchOutside
     * reports false.
     */
    protected boolean scrolling = false;
    protected boolean touchConsumed = false;

    /**
     * When set, a tap on the lower half of the selected item selects state 0 instead of 1.
     */
    protected boolean topFirst = false;

    protected int focusIndex = 0;
    protected int childPosition = 0;
    /**
     * currentState is 0 or 1; lastState holds its value from before the latest tap so
     * handleTouchEvent can detect a change.
     */
    protected int lastState = 0, currentState = 0;

    /**
     * Coordinates of the last tap passed to handleTouchEvent; onDown resets them to 0, which
     * isTouchOutside treats as no tap recorded.
     */
    protected float downX = 0, downY = 0;

    protected Dialog errorDialog;

    protected View selectedItemView, anchorView;


    public void initTouchListener() {
        gestureDetector = new GestureDetector(getActivity(), new BaseGridFragmentTV.GestureListener());
        // Every event goes to the gesture detector, and its result is returned as the intercept
        // decision.
        touchListener = new TouchInterceptor() {
            @Override
            public boolean intercept(MotionEvent ev) {
                return gestureDetector.onTouchEvent(ev);
            }
        };

        ((FocusActivity) getActivity()).addTouchInterceptor(touchListener);
    }

    @Override
    protected void onInitData(Bundle bundle) {
        HorizontalGridView hgv = (HorizontalGridView) findView(R.id.gridView);
        setupGridListeners(hgv);
        hgv.setNumRows(1);
    }


    public void requestGridFocus() {
        HorizontalGridView gridView = (HorizontalGridView) findView(R.id.gridView);
        if (gridView != null) {
            // Both focus requests reset focusIndex to 0; this variant differs only in letting the
            // caller skip the onGridFocusChanged callback.
            focusIndex = 0;
            gridView.requestFocus();
            gridFocused = true;
            onGridFocusChanged();
        }
    }

    public void requestGridFocusOptional(boolean dispatch) {
        HorizontalGridView gridView = (HorizontalGridView) findView(R.id.gridView);
        if (gridView != null) {
            focusIndex = 0;
            gridView.requestFocus();
            gridFocused = true;
            if (dispatch) {
                onGridFocusChanged();
            }
        }
    }

    public void clearGridFocus() {
        // A press lets the clear go ahead and re-arms skipFocus. Without a press, an armed
        // skipFocus is consumed and focus is kept. For example, with pressed false and skipFocus
        // true, the first call only resets the flag and the second clears focus.
        if (pressed) {
            skipFocus = true;
        } else {
            if (skipFocus) {
                skipFocus = false;
                return;
            }
        }

        HorizontalGridView gridView = (HorizontalGridView) findView(R.id.gridView);
        if (gridView != null) {
            gridView.clearFocus();
            gridFocused = false;
            onGridFocusLost();
        }
    }

    public void setupGridListeners(HorizontalGridView gridView) {
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        gridView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            }
        });

        gridView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                // The old selection is reported lost before the new position and view are stored,
                // and the change is reported afterwards, so subclasses see both events in order on
                // every move.
                onGridFocusLost();
                childPosition = position;
                selectedItemView = view;
                onGridFocusChanged();
            }
        });
    }

    public void showErrorDialog(final Runnable cbk) {
        MainThread.runOnMainThread(new Runnable() {
                                       public void run() {
                                           try {
                                               // Any prompt still showing is dismissed first, so
                                               // only one error dialog exists at a time.
                                               if (errorDialog != null)
                                                   errorDialog.dismiss();
                                               errorDialog = null;
                                               errorDialog = new Dialog(BaseGridFragmentTV.this.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
                                               errorDialog.setContentView(R.layout.init_error_prompt);
                                               // Neither back nor an outside touch closes the
                                               // prompt; only its two buttons do.
                                               errorDialog.setCancelable(false);
                                               errorDialog.setCanceledOnTouchOutside(false);
                                               errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                   @Override
                                                   public void onCancel(DialogInterface v) {
                                                       errorDialog = null;
                                                   }
                                               });

                                               View view = errorDialog.findViewById(R.id.topFocus);
                                               view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                   @Override
                                                   public void onFocusChange(final View view, boolean focus) {
                                                       // Posting lets the current focus change finish
                                                       // before topFocus stops being focusable, so it takes
                                                       // focus only once.
                                                       view.post(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               view.setFocusable(false);
                                                               view.setFocusableInTouchMode(false);
                                                           }
                                                       });
                                                   }
                                               });

                                               errorDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       // Cancel finishes every activity through AppManager,
                                                       // while confirm runs the supplied callback, which
                                                       // therefore must not be null.
                                                       errorDialog.dismiss();
                                                       errorDialog = null;
                                                       AppManager.getInstance().finishAll();
                                                   }
                                               });

                                               errorDialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       errorDialog.dismiss();
                                                       errorDialog = null;
                                                       cbk.run();

                                                   }
                                               });

                                               // Any exception while building or showing the dialog
                                               // is swallowed.
                                               errorDialog.show();
                                           } catch (Exception e) {
                                           }
                                       }
                                   }
        );
    }


    public abstract void onGridFocusChanged();

    public abstract void onGridFocusLost();

    @Override
    public void onDestroy() {
        // The interceptor is unregistered from the host activity before the base teardown runs;
        // the references are dropped afterwards.
        if (touchListener != null) {
            ((FocusActivity) getActivity()).removeTouchInterceptor(touchListener);
        }
        super.onDestroy();

        gestureDetector = null;
        touchListener = null;

        selectedItemView = null;
        anchorView = null;

        errorDialog = null;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Each touch-down clears the recorded tap and the scrolling flag before the new
            // gesture is examined.
            downX = 0;
            downY = 0;
            scrolling = false;

            HorizontalGridView hgv = (HorizontalGridView) findView(R.id.gridView);
            int[] location = new int[2];
            hgv.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            // The touch is tested against the grid rectangle built from its on-screen position and
            // size; for example, a grid at x 100 with width 800 declines a touch at x 950 because
            // 950 is greater than 900.
            if (e.getX() > (hgv.getWidth() + x) || e.getX() < x) {
                return false;
            }

            if (e.getY() > (hgv.getHeight() + y) || e.getY() < y) {
                return false;
            }


            // If a subclass handles the touch in onCustomTouch, processing stops here, before
            // pressed, touchConsumed and gridFocused are set.
            if (onCustomTouch(e)) {
                return true;
            }

            touchConsumed = true;
            pressed = true;
            gridFocused = true;
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Marking a fling or scroll makes isTouchOutside ignore the touch.
            scrolling = true;
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrolling = true;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            HorizontalGridView hgv = (HorizontalGridView) findView(R.id.gridView);
            int[] location = new int[2];
            hgv.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            if (e.getX() > (hgv.getWidth() + x) || e.getX() < x) {
                return false;
            }

            if (e.getY() > (hgv.getHeight() + y) || e.getY() < y) {
                return false;
            }


            // Only taps inside the grid rectangle reach handleTouchEvent, and its result does not
            // change what this method returns.
            handleTouchEvent(e);
            return super.onSingleTapUp(e);

        }
    }

    /**
     * Hook for subclasses; returning true takes over a touch-down inside the grid.
     */
    public boolean onCustomTouch(MotionEvent event) {
        return false;
    }

    public boolean isTouchOutside() {
        // Judges the last tap against the activity's focus view. It returns false when there is no
        // focus view, a scroll happened or no tap is recorded. It returns true without changing
        // state when the tap lies horizontally outside the focus view.
        View castView = ((FocusActivity) getActivity()).getFocusView();
        if (castView == null) {
            return false;
        }

        if (scrolling) {
            return false;
        }

        if (downX <= 0 || downY <= 0) {
            return false;
        }

        // Within the focus view's horizontal span, a tap below it selects state 1 and a tap above
        // it selects state 0, each notifying the subclass; a tap inside its vertical span returns
        // false. For example, with the view at x 200, width 300, y 400, height 100, a tap at 250,
        // 550 lies below 500 and selects state 1.
        if (downX > castView.getX() && downX < (castView.getX() + castView.getWidth())) {
            if (downY > (castView.getY() + castView.getHeight())) {
                currentState = 1;
                onGridFocusChanged();
                return true;
            }
            if (downY < castView.getY()) {
                currentState = 0;
                onGridFocusChanged();
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * Maps a tap on the selected item to state 0 or 1 and returns true only when the state did not
     * change. lastState is saved before any early return, so a rejected tap leaves it equal to
     * currentState.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        lastState = currentState;
        // With no selected item, or one not yet laid out, the grid just takes focus without
        // notifying the subclass.
        if (selectedItemView == null || selectedItemView.getHeight() == 0) {
            requestGridFocusOptional(false);
            return false;
        }

        // The item's on-screen position anchors the checks; for example, with the item at y 300
        // and height 200 the midpoint is 400, so a tap at y 450 hits the lower half, a tap at 350
        // gives state 0 and a tap at 250 is rejected. The height is halved with integer division.
        int[] location = new int[2];
        selectedItemView.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1];
        // Taps below the item, or above its top edge, return false and leave the state unchanged.
        if (event.getY() > (selectedItemView.getHeight() + y)) {
            return false;
        }

        // lower half selects state 1 (or 0 when topFirst), upper half selects state 0
        if (event.getY() > ((selectedItemView.getHeight() / 2) + y)) {
            if (topFirst) {
                currentState = 0;
            } else {
                currentState = 1;
            }
        } else if (event.getY() > y) {
            currentState = 0;
        } else {
            return false;
        }

        if (lastState != currentState) {
            if (event.getX() > x && event.getX() < (x + selectedItemView.getWidth())) {
                // A state change from a tap inside the item's horizontal span arms skipFocus, so
                // the next clearGridFocus without a press keeps focus; an unchanged state disarms
                // it.
                skipFocus = true;
            }
            onGridFocusChanged();
        } else {
            skipFocus = false;
        }

        return lastState == currentState;
    }


}

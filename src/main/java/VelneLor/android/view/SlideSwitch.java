package VelneLor.android.view;

import VelneLor.android.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * Slide Switch, the one-axis sibling of CornerSwitch.
 * 
 * The bar sits at the off end (left, or bottom) when un-checked and at the on end (right, or top)
 * when checked; it follows the finger along the axis and settles at the nearer end on release.
 */
public class SlideSwitch 
extends FrameLayout
implements Checkable {
	/**
	 * Values of the orientation attribute; any other value makes the constructor throw
	 * AssertionError.
	 */
	final static int ORIENTATION_HORIZONTAL = 0;
	final static int ORIENTATION_VERTICAL = 1;

	///////////////////////////////////////////////////////////////////////////////
	public static interface OnCheckedChangeListener {
		void onCheckedChanged(SlideSwitch ss, boolean isChecked);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	View m_view_off;
	View m_view_on;
	View m_view_bar;
	OnCheckedChangeListener m_listener;
	
	String m_text;
	boolean m_checked;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
	 */
	boolean m_touch;
	
	int m_orientation;
	
	///////////////////////////////////////////////////////////////////////////////
	public SlideSwitch(Context context, AttributeSet attrs){
		super(context, attrs);
		
		TypedArray arr;
		// Two styled arrays, each recycled right after it is read.
		arr = context.obtainStyledAttributes(attrs, R.styleable.SlideSwitch);
		m_orientation = arr.getInt(R.styleable.SlideSwitch_orientation,ORIENTATION_HORIZONTAL);
		arr.recycle();

		arr = context.obtainStyledAttributes(attrs, R.styleable.Switch);
		m_checked = arr.getBoolean(R.styleable.Switch_checked, false);
		m_text = arr.getString(R.styleable.Switch_text);
		arr.recycle();

		// layout
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch(m_orientation){
			case ORIENTATION_HORIZONTAL:
				factory.inflate(R.layout.slide_switch_horizontal_layout, this);
				break;
			case ORIENTATION_VERTICAL:
				factory.inflate(R.layout.slide_switch_vertical_layout, this);
				break;
			default:
				throw new AssertionError();
		}
		
		m_view_off = findViewById(R.id.ViewOff);
		m_view_on = findViewById(R.id.ViewOn);

		Button b;
		// Both layouts must hold a Button with id ButtonBar, and views with ids ViewOff and
		// ViewOn.
		b = (Button)findViewById(R.id.ButtonBar);
		b.setText(m_text);
		b.setOnTouchListener(m_listenerOnTouch);
		m_view_bar = b;

		// The view has no size yet, so travel is 0 and the bar stays at 0 until onLayout places
		// it.
		setChecked(m_checked);
	}

	///////////////////////////////////////////////////////////////////////////////
	// Distance from the off end to the on end.
	int getTravel(){
		if(m_orientation == ORIENTATION_HORIZONTAL){
			// Example: a 200 px switch with a 60 px bar has a travel of 140 px.
			return getWidth() - m_view_bar.getWidth();
		}
		return getHeight() - m_view_bar.getHeight();
	}

	// Position of the bar, measured from the off end.
	int getPosition(){
		if(m_orientation == ORIENTATION_HORIZONTAL){
			return (int)m_view_bar.getTranslationX();
		}
		// The vertical on end is at the top, so an upward (negative) translation counts as a
		// positive position.
		return -(int)m_view_bar.getTranslationY();
	}

	void moveBar(int pos){
		int travel = getTravel();
		// Clamps the position into 0..travel.
		if(pos < 0){
			pos = 0;
		}
		else if(travel < pos){
			pos = travel;
		}

		if(m_orientation == ORIENTATION_HORIZONTAL){
			m_view_bar.setTranslationX(pos);
		}
		else{
			m_view_bar.setTranslationY(-pos);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		// The size is known only now, so the bar is placed again at the end of its state.
		if(!m_touch){
			moveBar(m_checked ? getTravel() : 0);
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	void updateState(boolean checked){
		// The listener fires only on a real change, so repeated moves at one end report once.
		if(m_checked == checked){
			// no state changes
			return;
		}
		m_checked = checked;
		updateViews();

		if(m_listener != null){
			m_listener.onCheckedChanged(this, m_checked);
		}
	}

	void updateViews(){
		m_view_on.setVisibility(m_checked ? VISIBLE : INVISIBLE);
		m_view_off.setVisibility(m_checked ? INVISIBLE : VISIBLE);
	}

	///////////////////////////////////////////////////////////////////////////////
	@Override
	public void setChecked(boolean checked) {
		// Sets the state directly: no listener call.
		m_checked = checked;
		updateViews();
		moveBar(checked ? getTravel() : 0);
	}

	@Override
	public boolean isChecked() {
		return m_checked;
	}

	@Override
	public void toggle() {
		// Goes through setChecked, so toggle does not call the listener either.
		setChecked(!m_checked);
	}
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		m_listener = listener;
	}

	///////////////////////////////////////////////////////////////////////////////
	OnTouchListener m_listenerOnTouch = new OnTouchListener() {
		int m_pos_org;
		float m_org;
	
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// Raw screen coordinates, so moving the bar does not shift the reference point; up
			// is toward the on end of a vertical switch.
			float d;
			if(m_orientation == ORIENTATION_HORIZONTAL){
				d = e.getRawX();
			}
			else{
				d = -e.getRawY();
			}

			switch(e.getAction()){
				case MotionEvent.ACTION_DOWN:
					m_touch = true;
					m_org = d;
					// Moves are measured as an offset from this position.
					m_pos_org = getPosition();
					m_view_bar.setBackgroundResource(R.drawable.slideswitch_bar_touch);
					return true;
					
				case MotionEvent.ACTION_MOVE:
					// Example: bar at 0, finger moved 50 px toward the on end, bar moves to 50.
					moveBar(m_pos_org + (int)(d - m_org));
					int pos = getPosition();
					// Reaching the other end changes the state.
					if(pos == getTravel()){
						updateState(true);
					}
					else if(pos == 0){
						updateState(false);
					}
					return true;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					m_touch = false;
					// Settles at the nearer end.
					boolean checked = getTravel() <= getPosition() * 2;
					moveBar(checked ? getTravel() : 0);
					// Calls the listener only if the state differs from what the drag already set.
					updateState(checked);
					m_view_bar.setBackgroundResource(R.drawable.slideswitch_bar);
					return true;
			}
			// Other actions are not consumed.
			return false;
		}
	};
}

/*
 * Shows a four-page introduction in a ViewFlipper that moves with horizontal flings. The close
 * button or a tap on the last page records in shared preferences that it was seen, then opens
 * LoginActivity. Touches reach the fling handler because onTouchEvent forwards each event to the
 * GestureDetector.
 */
package br.gov.garlatro.idestudantil.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;

import br.gov.garlatro.idestudantil.R;

public class OnboardActivity extends BaseActivity {

  ViewFlipper viewFlipper;
  private View page1;
  private View page2;
  private View page3;
  private View page4;
  private GestureDetector mGestureDetector;
  private AppCompatImageView bt_close;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_onboard);
    viewFlipper = findViewById(R.id.viewflipper);
    bt_close = findViewById(R.id.bt_close);

    // These are the animations for forward motion; onFling sets the animations again on every
    // fling to match its direction.
    viewFlipper.setInAnimation(this, R.anim.slide_in_right);
    viewFlipper.setOutAnimation(this, R.anim.slide_out_left);
    CustomGestureDetector customGestureDetector = new CustomGestureDetector();
    mGestureDetector = new GestureDetector(this, customGestureDetector);

    page1 = findViewById(R.id.MyFlipper_page01);
    page2 = findViewById(R.id.MyFlipper_page02);
    page3 = findViewById(R.id.MyFlipper_page03);
    page4 = findViewById(R.id.MyFlipper_page04);

    viewFlipper.addOnLayoutChangeListener(onLayoutChangeListener_viewFlipper);

    bt_close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setVisto();
      }
    });

    page4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setVisto();
      }
    });

  }

  public void setVisto() {

    // commit writes synchronously, so the seen flag is stored before the login screen starts and
    // this activity finishes.
    SharedPreferences.Editor editor = getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit();
    editor.putBoolean(USER_PREF_ONBOARD, true);
    editor.commit();

    // Finishing removes the introduction from the back stack.
    goTo(LoginActivity.class);
    finish();
  }

  class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

      // With a null start event no page change happens.
      if (e1 != null) {
        // Only X positions are compared: a move left, for example from 600 to 100, shows the next
        // page sliding in from the right, a move right shows the previous page, and equal X does
        // nothing.
        if (e1.getX() > e2.getX()) {
          viewFlipper.setInAnimation(getActivity(), R.anim.slide_in_right);
          viewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_left);
          viewFlipper.showNext();
        }
        if (e1.getX() < e2.getX()) {
          viewFlipper.setInAnimation(getActivity(), android.R.anim.slide_in_left);
          viewFlipper.setOutAnimation(getActivity(), android.R.anim.slide_out_right);
          viewFlipper.showPrevious();
        }
      }
      // The result of the superclass call is returned, so this method does not mark the fling as
      // consumed itself.
      return super.onFling(e1, e2, velocityX, velocityY);
    }
  }

  View.OnLayoutChangeListener onLayoutChangeListener_viewFlipper = new View.OnLayoutChangeListener() {

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes the listener that onCreate registered on the flipper.
    viewFlipper.removeOnLayoutChangeListener(onLayoutChangeListener_viewFlipper);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every touch goes to the detector first, and the activity's default handling then decides the
    // return value.
    this.mGestureDetector.onTouchEvent(event);
    return super.onTouchEvent(event);
  }

}

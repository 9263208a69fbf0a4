/*
 * Binds RingtoneEditActivity's view fields and click handlers to a layout, in the form ButterKnife
 * uses. The constructor looks up each required view under source, casts it to the field's type and
 * assigns it into the activity. It also attaches debounced click listeners that call the
 * activity's OnClick methods. The clicked views are kept in this class's own fields so that unbind
 * can later detach those listeners and clear the activity's fields, after which the binding can't
 * be used again.
 */
package com.th.ringtone.maker.edit;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.th.ringtone.maker.R;
import com.warkiz.widget.IndicatorSeekBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RingtoneEditActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null target marks the binding as already released.
   */
  public RingtoneEditActivity target;

  /**
   * This field and the five after it hold the clickable views so that unbind can remove their
   * listeners. Of these, only the hint-type view also has a field in the activity.
   */
  public View viewHintType;

  public View viewClose;

  public View viewApply;

  public View viewVolume;

  public View viewFadeIn;

  public View viewFadeOut;

  /**
   * Each lookup is required: Utils.findRequiredView throws an IllegalStateException naming the
   * given field or method if the id is missing from source. The AsType variant also fails if the
   * view is not of the stated class, so a layout mismatch shows up at bind time rather than as a
   * later null.
   */
  public RingtoneEditActivity_ViewBinding(final RingtoneEditActivity target, View source) {
    this.target = target;

    // Scratch variable reused for each view that gets a click listener.
    View view;
    // Views bound as plain View skip the type check. The rest are cast to the declared class.
    target.viewEditBottom = Utils.findRequiredView(source, R.id.view_bottom_edit, "field 'viewEditBottom'");
    target.bgBottom = Utils.findRequiredView(source, R.id.iv_bg_bottom, "field 'bgBottom'");
    target.tvTitleBottom = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitleBottom'", TextView.class);
    target.iSeekBar = Utils.findRequiredViewAsType(source, R.id.i_seek_bar, "field 'iSeekBar'", IndicatorSeekBar.class);
    target.tvVolume = Utils.findRequiredViewAsType(source, R.id.tv_volume, "field 'tvVolume'", TextView.class);
    target.tvFadeIn = Utils.findRequiredViewAsType(source, R.id.tv_fade_in, "field 'tvFadeIn'", TextView.class);
    target.tvFadeOut = Utils.findRequiredViewAsType(source, R.id.tv_fade_out, "field 'tvFadeOut'", TextView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.mAudioName = Utils.findRequiredViewAsType(source, R.id.audio_name, "field 'mAudioName'", TextView.class);
    target.mEndMarker = Utils.findRequiredViewAsType(source, R.id.endmarker, "field 'mEndMarker'", MarkerView.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfo'", TextView.class);
    target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'mPlayButton'", ImageView.class);
    target.mStartMarker = Utils.findRequiredViewAsType(source, R.id.startmarker, "field 'mStartMarker'", MarkerView.class);
    target.mWaveformView = Utils.findRequiredViewAsType(source, R.id.waveform, "field 'mWaveformView'", WaveformView.class);
    target.mZoomOutButton = Utils.findRequiredViewAsType(source, R.id.zoom_out, "field 'mZoomOutButton'", ImageView.class);
    target.mTimeResult = Utils.findRequiredViewAsType(source, R.id.tv_time_result, "field 'mTimeResult'", TextView.class);
    target.btnCut = Utils.findRequiredViewAsType(source, R.id.btn_cut, "field 'btnCut'", RelativeLayout.class);
    target.btnTrim = Utils.findRequiredViewAsType(source, R.id.btn_trim, "field 'btnTrim'", RelativeLayout.class);
    target.viewTimeStart = Utils.findRequiredView(source, R.id.view_time, "field 'viewTimeStart'");
    target.viewTimeEnd = Utils.findRequiredView(source, R.id.view_time_end, "field 'viewTimeEnd'");
    target.titleStart = Utils.findRequiredViewAsType(source, R.id.tv_title_start, "field 'titleStart'", TextView.class);
    target.titleEnd = Utils.findRequiredViewAsType(source, R.id.tv_title_end, "field 'titleEnd'", TextView.class);
    target.timeStart = Utils.findRequiredViewAsType(source, R.id.tv_time_start, "field 'timeStart'", EditText.class);
    target.timeEnd = Utils.findRequiredViewAsType(source, R.id.tv_time_end, "field 'timeEnd'", EditText.class);
    target.viewBlur = Utils.findRequiredView(source, R.id.view_blur_hint, "field 'viewBlur'");
    target.viewHint = Utils.findRequiredViewAsType(source, R.id.tv_hint_cut, "field 'viewHint'", TextView.class);
    target.viewHint2 = Utils.findRequiredViewAsType(source, R.id.tv_hint_trim, "field 'viewHint2'", TextView.class);
    target.ivCut = Utils.findRequiredViewAsType(source, R.id.iv_cut, "field 'ivCut'", ImageView.class);
    target.ivTrim = Utils.findRequiredViewAsType(source, R.id.iv_trim, "field 'ivTrim'", ImageView.class);
    target.tvCut = Utils.findRequiredViewAsType(source, R.id.tv_cut, "field 'tvCut'", TextView.class);
    target.tvTrim = Utils.findRequiredViewAsType(source, R.id.tv_trim, "field 'tvTrim'", TextView.class);
    target.btnSwitchLeft = Utils.findRequiredViewAsType(source, R.id.iv_switch_left, "field 'btnSwitchLeft'", ImageView.class);
    target.btnSwitchRight = Utils.findRequiredViewAsType(source, R.id.iv_switch_right, "field 'btnSwitchRight'", ImageView.class);
    target.tvNoteVolume = Utils.findRequiredViewAsType(source, R.id.tv_note_volume, "field 'tvNoteVolume'", TextView.class);
    // tv_hint_type is both a field and a click target. It is found once, cast for the field, and
    // kept so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.tv_hint_type, "field 'tvHintType' and method 'OnClickHintType'");
    target.tvHintType = Utils.castView(view, R.id.tv_hint_type, "field 'tvHintType'", TextView.class);
    viewHintType = view;
    // DebouncingOnClickListener ignores clicks until a re-enable it posts to the main thread has
    // run, so a rapid second tap on any debounced view is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClickHintType();
      }
    });
    // The remaining buttons bind only a method, so their views are held just in the local variable
    // and the matching field here.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'OnClickClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_apply, "method 'OnClickApply'");
    viewApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClickApply();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_volume, "method 'OnClickVolume'");
    viewVolume = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClickVolume();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fade_in, "method 'OnClickFadeIn'");
    viewFadeIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClickFadeIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fade_out, "method 'OnClickFadeOut'");
    viewFadeOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.OnClickFadeOut();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local lets the field be nulled first, so a second unbind call hits the
    // exception instead of clearing again.
    RingtoneEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the activity's references to the layout's views.
    target.viewEditBottom = null;
    target.bgBottom = null;
    target.tvTitleBottom = null;
    target.iSeekBar = null;
    target.tvVolume = null;
    target.tvFadeIn = null;
    target.tvFadeOut = null;
    target.tvProgress = null;
    target.mAudioName = null;
    target.mEndMarker = null;
    target.mInfo = null;
    target.mPlayButton = null;
    target.mStartMarker = null;
    target.mWaveformView = null;
    target.mZoomOutButton = null;
    target.mTimeResult = null;
    target.btnCut = null;
    target.btnTrim = null;
    target.viewTimeStart = null;
    target.viewTimeEnd = null;
    target.titleStart = null;
    target.titleEnd = null;
    target.timeStart = null;
    target.timeEnd = null;
    target.viewBlur = null;
    target.viewHint = null;
    target.viewHint2 = null;
    target.ivCut = null;
    target.ivTrim = null;
    target.tvCut = null;
    target.tvTrim = null;
    target.btnSwitchLeft = null;
    target.btnSwitchRight = null;
    target.tvNoteVolume = null;
    target.tvHintType = null;

    // Each listener holds the activity as target, so removing them stops the views from keeping
    // the activity reachable.
    viewHintType.setOnClickListener(null);
    viewHintType = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewApply.setOnClickListener(null);
    viewApply = null;
    viewVolume.setOnClickListener(null);
    viewVolume = null;
    viewFadeIn.setOnClickListener(null);
    viewFadeIn = null;
    viewFadeOut.setOnClickListener(null);
    viewFadeOut = null;
  }
}

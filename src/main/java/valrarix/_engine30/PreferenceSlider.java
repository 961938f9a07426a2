/*
 * Reads min, max and optional end labels from XML attributes, loads the persisted or default value
 * in onSetInitialValue, and shows it in the dialog as SeekBar progress offset by min. While
 * dragging, onProgressChanged keeps the centre label in step. On OK, onDialogClosed offers the new
 * value to the change listener before persisting it. slider and labelCenter stay null until
 * onBindDialogView runs.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Whole-number slider preference between min and max. The value is stored as a String, the way
 * list and text preferences store theirs, so readers parse it the same way.
 */
@SuppressWarnings("deprecation")
public class PreferenceSlider extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private int min = 0;
	private int max = 100;
	private String minLabel = null;
	private String maxLabel = null;
	private String value;
	private SeekBar slider = null;
	private TextView labelCenter = null;

	public PreferenceSlider(Context context) {
		this(context, null);
	}

	public PreferenceSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes left unset keep the field defaults of 0 and 100; unset labels stay null.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.preferenceSlider);
		min = a.getInt(R.styleable.preferenceSlider_min, min);
		max = a.getInt(R.styleable.preferenceSlider_max, max);
		minLabel = a.getString(R.styleable.preferenceSlider_minLabel);
		maxLabel = a.getString(R.styleable.preferenceSlider_maxLabel);
		a.recycle();
		// Until a default or a stored value arrives, the slider sits at min.
		value = Integer.toString(min);
		setDialogLayoutResource(R.layout.value_slider);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Read as a string to match the persisted form, so android:defaultValue="50" becomes "50".
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// With nothing stored, the fallback is the current value, which is min from the
			// constructor.
			value = getPersistedString(value);
		} else {
			value = (String) defaultValue;
			persistString(value);
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		slider = (SeekBar) view.findViewById(R.id.SliderBar);
		labelCenter = (TextView) view.findViewById(R.id.SliderLabelCenter);
		((TextView) view.findViewById(R.id.SliderLabelLeft)).setText(minLabel != null ? minLabel : Integer.toString(min));
		((TextView) view.findViewById(R.id.SliderLabelRight)).setText(maxLabel != null ? maxLabel : Integer.toString(max));
		// SeekBar counts from 0, so the range is shifted by min.
		slider.setMax(max - min);
		slider.setOnSeekBarChangeListener(this);
		// Parsed as a float and rounded, so a stored "42.6" shows as 43; with min 10, "42" gives
		// progress 32.
		slider.setProgress(Math.round(Float.parseFloat(value)) - min);
		// Taken from the bar rather than from value, so the label shows what the bar actually
		// holds.
		labelCenter.setText(Integer.toString(slider.getProgress() + min));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Progress 32 with min 10 is stored as "42".
			String newValue = Integer.toString(slider.getProgress() + min);
			// A listener returning false discards the pick, leaving both value and the stored
			// string unchanged.
			if (callChangeListener(newValue)) {
				value = newValue;
				persistString(value);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		labelCenter.setText(Integer.toString(progress + min));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

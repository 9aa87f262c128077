/*
 * Shows a dialog that generates a password from a policy built from the repository's
 * generate-policy setting and writes the result into the caller's EditText. The constructor builds
 * the policy, then init presets the seek bars and check boxes from it, shows a first password and
 * registers this object as the listener for all six controls. Each change updates one policy
 * value, regenerates the password and recolors the strength view. save() is called only from the
 * OK button, while cancel just dismisses.
 */
package de.calrifen.psr.password;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import de.calrifen.psr.MTO;
import de.calrifen.psr.R;
import de.calrifen.psr.formularfield.MTO_Policy;

public class MTO_PasswordGenerator implements CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener {

	private Context con;
	private MTO_Policy policy;

	private EditText edt, generatedPassword;

	private View strength;
	private SeekBar length, points;
	private TextView lengthValue, pointsValue;
	private CheckBox upper, lower, number, special;
	private Button ok, cancel;

	private int defaultColor;

	public MTO_PasswordGenerator(Context con, EditText editText) {
		this.con = con;
		this.edt = editText;

		// The policy must exist before init runs, because init reads every control's starting
		// value from it.
		this.policy = new MTO_Policy(con.getResources(), MTO.getRepository()
				.getGeneratePolicy());

		this.init();
	}

	private void init() {
		final Dialog dialog = new Dialog(con);
		dialog.setTitle(con.getString(R.string.password_generator));
		dialog.setContentView(R.layout.dialog_passwordgenerator);

		generatedPassword = (EditText) dialog.findViewById(R.id.generated_pwd);
		strength = dialog.findViewById(R.id.strength);

		length = (SeekBar) dialog.findViewById(R.id.sb_length);
		points = (SeekBar) dialog.findViewById(R.id.sb_points);

		lengthValue = (TextView) dialog.findViewById(R.id.length_value);
		pointsValue = (TextView) dialog.findViewById(R.id.points_value);

		upper = (CheckBox) dialog.findViewById(R.id.upper);
		lower = (CheckBox) dialog.findViewById(R.id.lower);
		number = (CheckBox) dialog.findViewById(R.id.number);
		special = (CheckBox) dialog.findViewById(R.id.special);

		ok = (Button) dialog.findViewById(R.id.ok);
		cancel = (Button) dialog.findViewById(R.id.cancel);

		// Controls are preset before the listeners are attached below, so these calls do not
		// trigger regeneration; the single first password comes from generatePassword just after.
		length.setProgress(policy.getMinLength());
		lengthValue.setText(String.valueOf(policy.getMinLength()));

		points.setProgress(policy.getPoints());
		pointsValue.setText(String.valueOf(policy.getPoints()));

		upper.setChecked(policy.isSelectUpperChars());
		lower.setChecked(policy.isSelectLowerChars());
		number.setChecked(policy.isSelectNumbers());
		special.setChecked(policy.isSelectSpecialChars());

		setGenPasswordText(policy.generatePassword());
		// Keeps the normal text color so onProgressChanged can restore pointsValue after marking
		// it red.
		defaultColor = lengthValue.getTextColors().getDefaultColor();

		// toString drops any color spans, so the policy rates the plain characters.
		setStrengthColor(strength,
				policy.getPasswordColor(generatedPassword.getText().toString()));

		length.setOnSeekBarChangeListener(this);
		points.setOnSeekBarChangeListener(this);
		upper.setOnCheckedChangeListener(this);
		lower.setOnCheckedChangeListener(this);
		number.setOnCheckedChangeListener(this);
		special.setOnCheckedChangeListener(this);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies plain text only, so colored spans never reach the target field.
				edt.setText(generatedPassword.getText().toString());
				policy.save();
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Colors each character through MTO_PasswordField only when the repository's colored-passwords
	 * option is on; otherwise it sets the raw text.
	 */
	private void setGenPasswordText(String text) {
		if (MTO.getRepository().isColoredPasswords()) {
			generatedPassword.setText(MTO_PasswordField
							.getColoredCharacters(text));
		} else {
			generatedPassword.setText(text);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.upper:
			policy.setSelectUpperChars(isChecked);
			break;

		case R.id.lower:
			policy.setSelectLowerChars(isChecked);
			break;

		case R.id.number:
			policy.setSelectNumbers(isChecked);
			break;

		case R.id.special:
			policy.setSelectSpecialChars(isChecked);
			break;

		default:
			break;
		}

		setGenPasswordText(policy.generatePassword());
		setStrengthColor(strength,
				policy.getPasswordColor(generatedPassword.getText().toString()));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.sb_length:
			policy.setMinLength(progress);
			lengthValue.setText(String.valueOf(progress));
			break;

		case R.id.sb_points:
			policy.setPoints(progress);
			pointsValue.setText(String.valueOf(progress));
			break;

		default:
			break;
		}

		String gen = policy.generatePassword();
		setGenPasswordText(gen);
		// no password could be generated with these settings: mark the points value
		if (TextUtils.isEmpty(gen)) {
			pointsValue.setTextColor(Color.RED);
		} else {
			pointsValue.setTextColor(defaultColor);
			// The strength view is recolored only on success, so after an empty result it keeps
			// the last valid color.
			setStrengthColor(strength, policy.getPasswordColor(gen));
		}
	}

	@SuppressLint("NewApi")
	private void setStrengthColor(View strength, int currC) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			strength.setBackgroundDrawable(getStrengthGradient(false, currC));
		} else {
			strength.setBackground(getStrengthGradient(false, currC));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Builds a left-to-right linear gradient between currC and fully transparent white; enabled
	 * puts currC on the right, otherwise it starts solid on the left and fades out.
	 */
	public static GradientDrawable getStrengthGradient(boolean enabled, int currC) {
		GradientDrawable gd;
		if (enabled) {
			gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] { 0x00FFFFFF, currC });
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			gd.setGradientRadius(0);
		} else {
			gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] { currC, 0x00FFFFFF });
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			gd.setGradientRadius(0);
		}

		return gd;
	}
}

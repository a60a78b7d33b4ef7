package lock;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the PIN-lock library's PIN screen (the library is not served). The "type" extra
 * chooses the job: set a PIN (entered twice), disable it or change it (the current PIN first), or
 * unlock the app. A finished job returns RESULT_OK; a wrong PIN never passes.
 */
public abstract class AppLockActivity extends AppCompatActivity {

    public int type;
    public int attempts;
    /** The first entry of a new PIN, waiting for its confirmation. */
    public String firstPin;
    public TextView label;
    public EditText pinField;

    public abstract void onPinFailure(int attempts);

    public abstract void onPinSuccess(int attempts);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", PinLockManager.AppLock.UNLOCK_PIN);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        label = new TextView(this);
        label.setText(type == PinLockManager.AppLock.ENABLE_PINLOCK ? "Enter a new PIN" : "Enter your PIN");
        pinField = new EditText(this);
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(v -> onPinEntered(pinField.getText().toString()));
        layout.addView(label);
        layout.addView(pinField);
        layout.addView(okButton);
        setContentView(layout);
    }

    public void onPinEntered(String pin) {
        pinField.setText("");
        PinLockManager.AppLock appLock = PinLockManager.getInstance().appLock;
        if (type == PinLockManager.AppLock.ENABLE_PINLOCK) {
            if (pin.isEmpty()) {
                label.setText("Enter a new PIN");
            } else if (firstPin == null) {
                firstPin = pin;
                label.setText("Confirm the PIN");
            } else if (firstPin.equals(pin)) {
                appLock.setPin(pin);
                succeed();
            } else {
                firstPin = null;
                label.setText("The PINs do not match, enter a new PIN");
            }
        } else if (!appLock.checkPin(pin)) {
            fail("Wrong PIN");
        } else if (type == PinLockManager.AppLock.CHANGE_PIN) {
            type = PinLockManager.AppLock.ENABLE_PINLOCK;
            label.setText("Enter a new PIN");
        } else {
            if (type == PinLockManager.AppLock.DISABLE_PINLOCK) appLock.setPin(null);
            succeed();
        }
    }

    public void fail(String message) {
        attempts++;
        label.setText(message);
        onPinFailure(attempts);
    }

    /** A PIN entered right, of any type, unlocks and counts as activity. */
    public void succeed() {
        PinLockManager.getInstance().appLock.unlocked();
        onPinSuccess(attempts);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The lock screen cannot be left without the PIN: back leaves the app instead.
        if (type == PinLockManager.AppLock.UNLOCK_PIN) moveTaskToBack(true);
        else super.onBackPressed();
    }
}

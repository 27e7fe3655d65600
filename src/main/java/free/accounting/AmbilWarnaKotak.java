package free.accounting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The color picker's square for one hue: saturation runs from 0 at the left edge to 1 at the
 * right, brightness from 1 at the top to 0 at the bottom, as PickerTouchListener maps touches.
 */
public class AmbilWarnaKotak extends View {
	public final Paint paint = new Paint();
	public final float[] color = {1.f, 1.f, 1.f};

	public AmbilWarnaKotak(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHue(float hue) {
		color[0] = hue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// White to the pure hue across, multiplied by white to black downwards.
		Shader brightness = new LinearGradient(0.f, 0.f, 0.f, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader saturation = new LinearGradient(0.f, 0.f, getMeasuredWidth(), 0.f, Color.WHITE, Color.HSVToColor(color), Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(brightness, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0.f, 0.f, getMeasuredWidth(), getMeasuredHeight(), paint);
	}
}

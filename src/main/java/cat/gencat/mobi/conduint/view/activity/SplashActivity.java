package cat.gencat.mobi.conduint.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;

/**
 * Activitat inicial
 */
public class SplashActivity extends Activity {

    /* Duració en mil·lisegons amb que es mostra l'splash */
    private static final long SPLASH_DISPLAY_LENGTH = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // s'executa la funció d'espera i s'obre la següent pantalla
        configureDelayedAnimation();
    }

    /**
     * Funció que configura el temps que es mostra el splash abans de passar a la següent pantalla
     */
    private void configureDelayedAnimation() {
        Handler handler = new Handler(Looper.getMainLooper());
        // After SPLASH_DISPLAY_LENGTH milliseconds the next screen opens, posted on the main
        // looper.
        handler.postDelayed(getRunnableStartApp(), SPLASH_DISPLAY_LENGTH);
    }

    private Runnable getRunnableStartApp() {
        return new Runnable() {
            @Override
            public void run() {
                // The main screen opens only once the legal advice has been accepted; until then
                // the legal advice screen opens. Both branches call finish, so back never returns
                // to the splash.
                if (FrontControllerConduint.getInstance().getConfigurationBO().getPreferences(SplashActivity.this).isAcceptLegalAdvice()) {
                    // Activitat principal
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                } else {
                    // Activitat de l'avís legal
                    Intent mainIntent = new Intent(SplashActivity.this, LegalAdviceActivity.class);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                }
            }
        };
    }

}

package cat.gencat.mobi.conduint.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cat.gencat.mobi.conduint.controller.FrontControllerConduint;

/**
 * Has no layout of its own. It sets the driving flag before opening DrivingActivity, then finishes
 * so it does not stay in the back stack.
 */
public class WidgetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // assignem el flag drivings (el que ens obri la pantalla de drivings)
        FrontControllerConduint.getInstance().getConfigurationBO().setFlagDriving(this, true);
        // llencem l'intent per començar l'activity de Driving
        startActivity(new Intent(this, DrivingActivity.class));
        // finalitzem l'activity actual, (que es queda la de Driving)
        finish();
    }

}

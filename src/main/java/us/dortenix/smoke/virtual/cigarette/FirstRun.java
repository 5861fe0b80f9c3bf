package us.dortenix.smoke.virtual.cigarette;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Opens when the cigar has burnt down; its button lights a new one.
 */
public class FirstRun extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.first_run);
        findViewById(R.id.light).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(FirstRun.this, CigarActivity.class));
                finish();
            }
        });
    }
}

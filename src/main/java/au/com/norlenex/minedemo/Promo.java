/*
 * Shows the promo layout full screen without a title bar, and opens a market search for the game's
 * name when its download button is tapped.
 */
package au.com.norlenex.minedemo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

public class Promo extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar has to be dropped before setContentView, because Android rejects window
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.promo);

        ImageButton downloadButton = (ImageButton)findViewById(R.id.download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // the full version on the Market
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode("Gem Miner: Dig Deeper")));
                // Uri.encode turns the name's spaces and colon into escapes, so the search query
                // stays one parameter.
                startActivity(myIntent);
            }
        });
    }
}

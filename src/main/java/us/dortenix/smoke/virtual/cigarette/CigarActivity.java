/*
 * Runs a full-screen virtual cigar driven by sound amplitude from a SoundMeter. onResume starts
 * the meter and a 30 ms tick loop on a Handler. Each tick either advances the CigarView and moves
 * four dust emitters to the burning point, or lets the view settle. onStop removes the tick and
 * stops the meter. Interstitials from three ad libraries are loaded in onCreate and shown through
 * showAd, which falls back from one library to another when no ad is loaded. SharedPreferences
 * decide which startup dialogs appear and how loud a tick must be to count.
 */
package us.dortenix.smoke.virtual.cigarette;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

/**
 * Each tick, the cigar rises while soundMeter's amplitude is above riseThreshold and settles
 * otherwise.
 */
public class CigarActivity extends Activity {
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		// The help item shows the HelpDialog; the second item opens this app's own store page,
		// built from the package name.
		case R.id.action_settings: {
			HelpDialog hd = new HelpDialog();
			hd.show(this);
		}
			return true;
		case R.id.action_settings2: {
			// startActivity throws when no app handles the market URI; the catch shows an ad
			// instead of letting the exception escape the menu handler.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="
						+ getPackageName()));
				startActivity(intent);
			} catch (Exception e) {
				showAd();
			}
		}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Delay between ticks in ms; 30 ms gives roughly 33 ticks per second, and CigarView advances
	 * by its speed on each rising tick.
	 */
	private static int frameDelay = 30;
	private boolean isStarted;
	private SoundMeter soundMeter;
	CigarView cigarView;
	int screenWidth;
	int screenHeight;
	/**
	 * Amplitude a tick must exceed to count as a puff; the 8 set in the constructor is always
	 * replaced in onCreate, since every branch of the speed mapping assigns it.
	 */
	private double riseThreshold;
	private Handler handler;

	/**
	 * Null below Honeycomb, where they are never created; emitDust checks the same version before
	 * touching them.
	 */
	ParticleSystem dustEmitterFirst, dustEmitterSecond, dustEmitterThird,
			dustEmitterFourth;
	private StartAppAd startAppAd;
	int tickCount;
	private RelativeLayout.LayoutParams anchorParams;
	/**
	 * Empty view filling the main layout, given to the emitters as the parent view their particles
	 * are drawn from.
	 */
	private View emitterAnchor;
	private RelativeLayout mainLayout;
	private SharedPreferences prefs;
	boolean dialogFlag;
	boolean adErrorFlag;
	/**
	 * Each is set on the first rising tick and never cleared, so each emitter is started at most
	 * once per activity instance.
	 */
	boolean firstEmitterStarted, secondEmitterStarted, thirdEmitterStarted,
			fourthEmitterStarted;
	private InterstitialAd adMobInterstitial;
	/**
	 * Created only on Ice Cream Sandwich and later and null otherwise, so every use sits behind
	 * the same version check.
	 */
	private Interstitial appnextInterstitial;

	@Override
	public void onBackPressed() {
		// The StartApp ad gets the back press first, then the default handling finishes the
		// activity.
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

	public CigarActivity() {
		isStarted = false;
		riseThreshold = 8D;
		handler = new Handler();
		startAppAd = new StartAppAd(this);
		tickCount = 0;
		dialogFlag = false;
		adErrorFlag = false;
		firstEmitterStarted = false;
		secondEmitterStarted = false;
		thirdEmitterStarted = false;
		fourthEmitterStarted = false;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

		setContentView(R.layout.activity_cigar);

		adMobInterstitial = new InterstitialAd(this);
		adMobInterstitial.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

		AdRequest adRequest = new AdRequest.Builder().build();
		adMobInterstitial.loadAd(adRequest);

		// Fall back to StartApp when AdMob fails to load
		adMobInterstitial.setAdListener(new AdListener(){
			@Override
			public void onAdFailedToLoad(int i) {
				startAppAd.showAd();
				startAppAd.loadAd();
				super.onAdFailedToLoad(i);
			}
			
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			appnextInterstitial = new Interstitial(this,
					"YOUR_APPNEXT_PLACEMENT_ID");
			appnextInterstitial.loadAd();

			appnextInterstitial.setOnAdErrorCallback(new OnAdError() {

				@Override
				public void adError(String error) {
					// On an Appnext error, an AdMob interstitial is shown if one is ready, and a
					// new AdMob request is sent either way so a later showAd has something to
					// show.
					if (adMobInterstitial.isLoaded()) {
						adMobInterstitial.show();
					}

					AdRequest adRequest = new AdRequest.Builder().build();
					adMobInterstitial.loadAd(adRequest);

				}
			});

		}

		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		// Help is shown while the nevershowhelp preference is false; when it is true an ad is
		// shown in its place.
		if (!prefs.getBoolean("nevershowhelp", false)) {
			final HelpDialog hd = new HelpDialog();
			hd.show(this);
		} else {
			showAd();
		}

		// Ten seconds after creation the rate dialog is offered unless nevershowrate or rated is
		// set, otherwise an ad is shown; the isFinishing check skips both if the activity is
		// already closing.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					if (!prefs.getBoolean("nevershowrate", false)
							&& !prefs.getBoolean("rated", false)) {
						final RateDialog rd = new RateDialog();
						rd.show(CigarActivity.this);
					} else {
						showAd();
					}
				}
			}

		}, 10000);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		// Screen size in pixels, used to centre the emitters and to derive their vertical offsets.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		soundMeter = new SoundMeter();

		cigarView = (CigarView) findViewById(R.id.cap);

		// Speed 0 to 1 gives threshold 6, 2 to 3 gives 5, 4 to 5 gives 4, and 6 or more gives 3;
		// the default speed 2 therefore needs an amplitude above 5.
		int speed = prefs.getInt("speed", 2);

		// Higher speed settings need a lower amplitude to advance the cigar
		if (speed < 2) {
			riseThreshold = 6;
		} else if (speed < 4) {
			riseThreshold = 5;
		} else if (speed < 6) {
			riseThreshold = 4;
		} else if (speed < 9) {
			riseThreshold = 3;
		} else {
			riseThreshold = 3;
		}

		mainLayout = (RelativeLayout) findViewById(R.id.mainLAyout);

		emitterAnchor = new View(this);
		anchorParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		mainLayout.addView(emitterAnchor, anchorParams);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			// Each emitter holds up to 4 dust particles that live 2000 ms. They drift upward
			// (negative y speed) with a small random sideways speed, fade from alpha 200 to 0
			// between 500 and 2000 ms, and grow from 0.3 to full size. All four share these
			// settings; only their emit heights in emitDust differ.
			dustEmitterFirst = new ParticleSystem(this,
					4, R.drawable.dust, 2000);

			dustEmitterFirst
					.setSpeedByComponentsRange(-0.025f, 0.025f, -0.06f, -0.08f)
					.setAcceleration(0.00001f, 30)
					.setInitialRotationRange(0, 360)
					.addModifier(new AlphaModifier(200, 0, 500, 2000))
					.addModifier(new ScaleModifier(0.30f, 1f, 0, 2000));

			dustEmitterSecond = new ParticleSystem(
					this, 4, R.drawable.dust, 2000);

			dustEmitterSecond
					.setSpeedByComponentsRange(-0.025f, 0.025f, -0.06f, -0.08f)
					.setAcceleration(0.00001f, 30)
					.setInitialRotationRange(0, 360)
					.addModifier(new AlphaModifier(200, 0, 500, 2000))
					.addModifier(new ScaleModifier(0.30f, 1f, 0, 2000));

			dustEmitterThird = new ParticleSystem(
					this, 4, R.drawable.dust, 2000);

			dustEmitterThird
					.setSpeedByComponentsRange(-0.025f, 0.025f, -0.06f, -0.08f)
					.setAcceleration(0.00001f, 30)
					.setInitialRotationRange(0, 360)
					.addModifier(new AlphaModifier(200, 0, 500, 2000))
					.addModifier(new ScaleModifier(0.30f, 1f, 0, 2000));

			dustEmitterFourth = new ParticleSystem(
					this, 4, R.drawable.dust, 2000);

			dustEmitterFourth
					.setSpeedByComponentsRange(-0.025f, 0.025f, -0.06f, -0.08f)
					.setAcceleration(0.00001f, 30)
					.setInitialRotationRange(0, 360)
					.addModifier(new AlphaModifier(200, 0, 500, 2000))
					.addModifier(new ScaleModifier(0.30f, 1f, 0, 2000));

		}

	}

	/**
	 * A loaded Appnext ad is preferred, and the next one is requested at once. Otherwise an AdMob
	 * ad is shown if loaded and both libraries are asked to load again, so each call leaves fresh
	 * loads pending. Below Ice Cream Sandwich only AdMob is used, since Appnext is never created
	 * there.
	 */
	private void showAd() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (appnextInterstitial.isAdLoaded()) {

				appnextInterstitial.showAd();
				appnextInterstitial.loadAd();

			} else {

				if (adMobInterstitial.isLoaded()) {
					adMobInterstitial.show();
				}

				AdRequest adRequest = new AdRequest.Builder().build();
				adMobInterstitial.loadAd(adRequest);

				appnextInterstitial.loadAd();

			}

		} else {
			if (adMobInterstitial.isLoaded()) {
				adMobInterstitial.show();
			}

			AdRequest adRequest = new AdRequest.Builder().build();
			adMobInterstitial.loadAd(adRequest);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// isStarted keeps a repeated onResume from posting a second tick loop; if starting throws
		// a RuntimeException, the activity finishes instead of running without a meter.
		if (!isStarted) {
			isStarted = true;
			try {
				startSmoking();
			} catch (RuntimeException r) {
				finish();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// stopSmoking clears isStarted, so the next onResume starts the meter and tick loop
			// again; any exception while stopping is ignored.
			stopSmoking();
		} catch (Exception e) {
		}
	}

	private void startSmoking() {
		soundMeter.start();
		// The first tick runs one frame delay later; from then on each tick posts the next.
		handler.postDelayed(tickRunnable, frameDelay);
	}

	private void stopSmoking() {
		// Both callbacks are removed before the meter stops, so no tick runs against a stopped
		// meter.
		handler.removeCallbacks(startRunnable);
		handler.removeCallbacks(tickRunnable);
		soundMeter.stop();
		isStarted = false;
	}

	private Runnable startRunnable = new Runnable() {
		public void run() {
			startSmoking();
		}
	};
	private Runnable tickRunnable = new Runnable() {

		public void run() {
			// Compares the current amplitude with riseThreshold: against the default threshold 5,
			// an amplitude of 7 advances the cigar and emits dust, while 4 lets it settle.
			if (soundMeter.getAmplitude() > riseThreshold) {

				emitDust();

			} else {
				cigarView.settle();
			}
			// Reposting itself keeps the loop alive until stopSmoking removes the pending
			// tickRunnable.
			handler.postDelayed(tickRunnable, frameDelay);
		}
	};

	private void emitDust() {

		// The cigar advances first, so getProgress below already returns the new burning point.
		cigarView.riseSmoke();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Emit points sit at the horizontal centre, just below progress. With screenHeight
			// 1920 the offsets are 91 and 87 px, so at progress 100 the emitters alternate between
			// y=191 and y=187.
			dustEmitterFirst.updateEmitPoint(screenWidth / 2, cigarView.getProgress()
					+ screenHeight / 21);
			dustEmitterSecond.updateEmitPoint(screenWidth / 2, cigarView.getProgress()
					+ screenHeight / 22);
			dustEmitterThird.updateEmitPoint(screenWidth / 2, cigarView.getProgress()
					+ screenHeight / 21);
			dustEmitterFourth.updateEmitPoint(screenWidth / 2, cigarView.getProgress()
					+ screenHeight / 22);

			// The emitters start once each, staggered by 500 ms
			if (!firstEmitterStarted) {
				firstEmitterStarted = true;

				// Starts emitting 5 particles per second from the anchor view.
				dustEmitterFirst
						.emit(emitterAnchor, 5);
				dustEmitterFirst.setFadeOut(1000);

				dustEmitterFirst.updateEmitPoint(screenWidth / 2, cigarView.getProgress()
						+ screenHeight / 21);
			}

			if (!secondEmitterStarted) {
				secondEmitterStarted = true;

				// The later emitters start 500, 1000 and 1500 ms after the first rising tick. Each
				// reads progress again when it fires, so it starts at the burning point of that
				// moment.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						dustEmitterSecond
								.emit(emitterAnchor, 5);
						dustEmitterSecond.setFadeOut(1000);

						dustEmitterSecond.updateEmitPoint(screenWidth / 2, cigarView
								.getProgress() + screenHeight / 22);
					}

				}, 500);

			}

			if (!thirdEmitterStarted) {
				thirdEmitterStarted = true;

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						dustEmitterThird
								.emit(emitterAnchor, 5);
						dustEmitterThird.setFadeOut(1000);

						dustEmitterThird.updateEmitPoint(screenWidth / 2, cigarView
								.getProgress() + screenHeight / 21);

					}

				}, 1000);

			}

			if (!fourthEmitterStarted) {
				fourthEmitterStarted = true;

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						dustEmitterFourth
								.emit(emitterAnchor, 5);
						dustEmitterFourth.setFadeOut(1000);

						dustEmitterFourth.updateEmitPoint(screenWidth / 2, cigarView
								.getProgress() + screenHeight / 22);
					}

				}, 1500);

			}

		}
	}

}

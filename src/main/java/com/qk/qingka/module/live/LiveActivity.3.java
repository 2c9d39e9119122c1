package com.qk.qingka.module.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;
import com.qk.qingka.view.StrokeTextView;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import unnamed.LayoutUtil;
import unnamed.ImageLoader;
import unnamed.LiveManager;
import unnamed.LiveCallback;
import unnamed.LiveMessage;

/**
 * Each big-gift show is a full-screen dialog driven by view animations and handler callbacks. A
 * show ends only when its own timeline calls cancel(), and the cancel listener is what starts the
 * next queued gift.
 */
public class LiveActivity extends MyBaseActivity implements LiveCallback{

	private TextView hintTextView;
	private View topView;
	private View bottomView;
	/**
	 * The 44, 54 and 77 dialogs are rebuilt for every show and set to null by their own cancel
	 * listener. bigGiftDialog is built once and reused.
	 */
	private Dialog bigGift77Dialog;
	private View giftView;
	private View bg;
	private ImageView iv1;
	private ImageView iv2;
	private SimpleDraweeView headView;
	private TextView tv1;
	private StrokeTextView tv2;
	private Dialog bigGiftDialog;
	private Dialog bigGift44Dialog;
	private Dialog bigGift54Dialog;
	private List<LiveMessage> giftQueue;
	private View headerView;
	private View bodyView;
	private View[] itemViews;
	private SimpleDraweeView[] itemHeadViews;
	private View[] itemMarkViews;
	private TextView[] itemTextViews;
	private View moreView;
	private LiveManager liveManager=LiveManager.getInstance();
	private boolean animationEnabled;

	/**
	 * Set to true from the moment a gift is taken off giftQueue until its show is cancelled. Every
	 * path that ends a show has to set it back to false and then call playNextGift, or later gifts
	 * stay queued with nothing to start them.
	 */
	private AtomicBoolean busyFlag;

	// Shows the next queued big gift; busyFlag keeps only one gift dialog on screen at a time.
	private void playNextGift() {
		try {
			// If a show already holds the flag, this call does nothing. The message stays in
			// giftQueue and is picked up when the running show's cancel listener calls back in.
			if (busyFlag.compareAndSet(false, true)) {
				int count=giftQueue.size();
				if (count == 0) {
					busyFlag.set(false);
				} else {
					// The message leaves the queue before anything is built, so a failure during
					// setup drops this gift instead of retrying it.
					final LiveMessage m=giftQueue.remove(0);
					// A positive effectId takes precedence over giftId and is shown even when
					// animationEnabled is false.
					if (m.effectId > 0L) {
						// The flag is still true here, so whatever ends this dialog has to release
						// it and call playNextGift.
						showDragonDialog(m);
					} else if(!animationEnabled){
						busyFlag.set(false);
						playNextGift();
					} else {
						switch (m.giftId) {
							case 44:
								// -1 is MATCH_PARENT, so the window fills the screen. Window
								// animations are off because the show animates its own views. The
								// dialog cannot be cancelled by back or an outside touch, so only
								// the timed cancel() ends the show.
								bigGift44Dialog=new Dialog(activity, R.style.DialogTheme);
								Window sw=bigGift44Dialog.getWindow();
								sw.setContentView(R.layout.dialog_live_big_gift_44);
								sw.setLayout(-1, -1);
								sw.setWindowAnimations(0);
								bigGift44Dialog.setCancelable(false);
								final ImageView siv44=(ImageView) bigGift44Dialog.findViewById(R.id.iv_gift_match);
								// Every part starts hidden, and the show listener reveals them in
								// order.
								siv44.setVisibility(View.GONE);
								final ImageView siv45=(ImageView) bigGift44Dialog.findViewById(R.id.iv_gift_up);
								siv45.setVisibility(View.GONE);
								final ImageView siv46=(ImageView) bigGift44Dialog.findViewById(R.id.iv_gift);
								siv46.setVisibility(View.GONE);
								final View sv47=bigGift44Dialog.findViewById(R.id.v_gift);
								sv47.setVisibility(View.GONE);
								SimpleDraweeView sdv=(SimpleDraweeView) bigGift44Dialog.findViewById(R.id.iv_head);
								ImageLoader.loadImage(sdv, m.avatar);
								((TextView) bigGift44Dialog.findViewById(R.id.tv_gift)).setText(m.nickname + "送了一个" + m.giftName);
								((TextView) bigGift44Dialog.findViewById(R.id.tv_count)).setText("x" + m.giftCount);
								bigGift44Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// Runs once per show. The images are cleared to drop their
										// frame drawables, the field is nulled, and the flag is
										// released before playNextGift so the next call finds it
										// free.
										siv44.setImageResource(0);
										siv45.setImageResource(0);
										siv46.setImageResource(0);
										bigGift44Dialog=null;
										busyFlag.set(false);
										playNextGift();
									}
								});
								bigGift44Dialog.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface dialog) {
										// Entry: over 1000 ms the gift grows from 25% to full size
										// while flying in from one parent width to the right and
										// one own height above.
										AnimationSet as=new AnimationSet(true);
										ScaleAnimation sa=new ScaleAnimation(0.25f, 1, 0.25f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
										TranslateAnimation ta2=new TranslateAnimation(
												Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0,
												Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
										as.addAnimation(sa);
										as.addAnimation(ta2);
										as.setDuration(1000);
										as.setInterpolator(new DecelerateInterpolator());
										as.setFillAfter(false);
										as.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {

											}

											@Override
											public void onAnimationEnd(Animation animation) {
												sv47.setVisibility(View.VISIBLE);
												// After entry, the frame animation runs 1000 ms,
												// still frame 1 shows for 500 ms, then still frame 2
												// while the animation restarts 500 ms later. At the
												// same time sv47 drifts down 2000 ms, then 4000 ms
												// more, and siv45 plays 6500 ms. In all:
												// 1000+1000+500+2000+4000+6500 = 15000 ms.
												siv46.setImageResource(R.drawable.anim_live_big_gift_44);
												((AnimationDrawable) siv46.getDrawable()).start();
												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
														((AnimationDrawable) siv46.getDrawable()).stop();
														siv46.setImageResource(R.drawable.ic_live_big_gift_44_1);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																siv46.setImageResource(R.drawable.ic_live_big_gift_44_2);
																handler.postDelayed(new Runnable() {
																	@Override
																	public void run() {
																		siv46.setImageResource(R.drawable.anim_live_big_gift_44);
																		((AnimationDrawable) siv46.getDrawable()).start();
																	}
																}, 500);
																// Moves sv47 from one own height above its place to
																// one own height below.
																TranslateAnimation ta=new TranslateAnimation(
																		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
																		Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 1);
																ta.setDuration(2000);
																ta.setInterpolator(new LinearInterpolator());
																ta.setFillAfter(true);
																ta.setAnimationListener(new Animation.AnimationListener() {
																	@Override
																	public void onAnimationStart(Animation animation) {

																	}

																	@Override
																	public void onAnimationEnd(Animation animation) {
																		TranslateAnimation ta=new TranslateAnimation(
																				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
																				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 1);
																		ta.setDuration(2000);
																		ta.setInterpolator(new LinearInterpolator());
																		ta.setFillAfter(true);
																		// repeatCount 1 means two passes, 4000 ms in all,
																		// before onAnimationEnd fires.
																		ta.setRepeatCount(1);
																		ta.setAnimationListener(new Animation.AnimationListener() {
																			@Override
																			public void onAnimationStart(Animation animation) {

																			}

																			@Override
																			public void onAnimationEnd(Animation animation) {
																				siv45.setVisibility(View.VISIBLE);
																				((AnimationDrawable) siv45.getDrawable()).start();
																				handler.postDelayed(new Runnable() {
																					@Override
																					public void run() {
																						((AnimationDrawable) siv46.getDrawable()).stop();
																						((AnimationDrawable) siv45.getDrawable()).stop();
																						// This is the only place the 44 show ends. cancel()
																						// runs the listener that frees busyFlag.
																						bigGift44Dialog.cancel();
																					}
																				}, 6500);
																			}

																			@Override
																			public void onAnimationRepeat(Animation animation) {

																			}
																		});
																		sv47.startAnimation(ta);
																	}

																	@Override
																	public void onAnimationRepeat(Animation animation) {

																	}
																});
																sv47.setVisibility(View.VISIBLE);
																sv47.startAnimation(ta);
															}
														}, 500);
													}
												}, 1000);
											}

											@Override
											public void onAnimationRepeat(Animation animation) {

											}
										});
										siv46.setVisibility(View.VISIBLE);
										siv46.startAnimation(as);
									}
								});
								bigGift44Dialog.show();
								break;
							case 45:
								// 45, 57 and 61 are handed off with busyFlag still true. The show
								// they start has to release it and call playNextGift.
								showGiftAnimation(m, bigGift45IconIds, 150, 0, 0, true);
								break;
							case 54:
								bigGift54Dialog=new Dialog(activity, R.style.DialogTheme);
								Window sw54=bigGift54Dialog.getWindow();
								sw54.setContentView(R.layout.dialog_live_big_gift_54);
								sw54.setLayout(-1, -1);
								sw54.setWindowAnimations(0);
								bigGift54Dialog.setCancelable(false);
								final View siv54=bigGift54Dialog.findViewById(R.id.v_bg);
								siv54.setVisibility(View.GONE);
								final ImageView siv541=(ImageView) bigGift54Dialog.findViewById(R.id.iv_gift);
								siv541.setImageResource(0);
								final ImageView siv542=(ImageView) bigGift54Dialog.findViewById(R.id.iv_gift_bg);
								final View sv543=bigGift54Dialog.findViewById(R.id.v_gift);
								sv543.setVisibility(View.GONE);
								sdv=(SimpleDraweeView) bigGift54Dialog.findViewById(R.id.iv_head);
								ImageLoader.loadImage(sdv, m.avatar);
								((TextView) bigGift54Dialog.findViewById(R.id.tv_gift)).setText(m.nickname + "送了一个" + m.giftName);
								((TextView) bigGift54Dialog.findViewById(R.id.tv_count)).setText("x" + m.giftCount);
								bigGift54Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// Same order as the other cancel listeners: clear images,
										// null the field, release the flag, then start the next
										// gift.
										siv541.setImageResource(0);
										siv542.setImageResource(0);
										bigGift54Dialog=null;
										busyFlag.set(false);
										playNextGift();
									}
								});
								bigGift54Dialog.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface dialog) {
										// The background fades in over 200 ms while the gift panel
										// rises from one parent height below over 1500 ms. The
										// gift image fades in with a 1000 ms offset, so it fades
										// during the last 500 ms of the rise, and starts its
										// frames. 3500 ms after that fade the dialog cancels,
										// about 1500+3500 = 5000 ms in all.
										final AlphaAnimation al=new AlphaAnimation(0, 1);
										al.setDuration(200);
										siv54.setVisibility(View.VISIBLE);
										siv54.startAnimation(al);
										TranslateAnimation ta2=new TranslateAnimation(
												Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
												Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0);
										ta2.setDuration(1500L);
										ta2.setInterpolator(new LinearInterpolator());
										ta2.setFillAfter(false);
										sv543.setVisibility(View.VISIBLE);
										sv543.startAnimation(ta2);
										final AlphaAnimation al2=new AlphaAnimation(0, 1);
										al2.setDuration(500L);
										al2.setStartOffset(1000);
										al2.setInterpolator(new LinearInterpolator());
										al2.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {
												siv541.setImageResource(R.drawable.anim_live_big_gift_54);
												((AnimationDrawable) siv541.getDrawable()).start();
											}

											@Override
											public void onAnimationEnd(Animation animation) {
												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
														((AnimationDrawable) siv541.getDrawable()).stop();
														bigGift54Dialog.cancel();
													}
												}, 3500);
											}

											@Override
											public void onAnimationRepeat(Animation animation) {

											}
										});
										siv541.startAnimation(al2);
									}
								});
								bigGift54Dialog.show();
								break;
							case 57:
								showGiftAnimation(m, bigGift57IconIds, 100, 720, 645, false);
								break;
							case 61:
								showGiftAnimation(m, bigGift61IconIds, 100, 720, 645, false);
								break;
							case 77:
								bigGift77Dialog=new Dialog(activity, R.style.DialogTheme);
								Window sw77=bigGift77Dialog.getWindow();
								sw77.setContentView(R.layout.dialog_live_big_gift_77);
								sw77.setLayout(-1, -1);
								sw77.setWindowAnimations(0);
								bigGift77Dialog.setCancelable(false);
								final View sv77=bigGift77Dialog.findViewById(R.id.v_bg);
								sv77.setVisibility(View.GONE);
								final View sv771=bigGift77Dialog.findViewById(R.id.v_body);
								sv771.setVisibility(View.GONE);
								final ImageView siv771=(ImageView) bigGift77Dialog.findViewById(R.id.iv_sky);
								final ImageView siv772=(ImageView) bigGift77Dialog.findViewById(R.id.iv_rain);
								final ImageView siv773=(ImageView) bigGift77Dialog.findViewById(R.id.iv_star);
								final ImageView siv774=(ImageView) bigGift77Dialog.findViewById(R.id.iv_boy);
								final ImageView siv775=(ImageView) bigGift77Dialog.findViewById(R.id.iv_girl);
								final View sv778=bigGift77Dialog.findViewById(R.id.v_gift);
								sv778.setVisibility(View.GONE);
								sdv=(SimpleDraweeView) bigGift77Dialog.findViewById(R.id.iv_head);
								ImageLoader.loadImage(sdv, m.avatar);
								((TextView) bigGift77Dialog.findViewById(R.id.tv_gift)).setText(m.nickname + "送了一个" + m.giftName);
								((TextView) bigGift77Dialog.findViewById(R.id.tv_count)).setText("x" + m.giftCount);
								bigGift77Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// The background views are cleared through bigGift77Dialog
										// before the field is set to null. Moving the null
										// assignment above them would throw.
										siv771.setImageResource(0);
										siv772.setImageResource(0);
										siv775.setImageResource(0);
										siv774.setImageResource(0);
										siv775.setImageResource(0);
										bigGift77Dialog.findViewById(R.id.v_castle).setBackgroundResource(0);
										bigGift77Dialog.findViewById(R.id.v_bridge).setBackgroundResource(0);
										bigGift77Dialog.findViewById(R.id.v_lake).setBackgroundResource(0);
										bigGift77Dialog=null;
										busyFlag.set(false);
										playNextGift();
									}
								});
								bigGift77Dialog.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface dialog) {
										// There is a 200 ms background fade, then after 200 ms the
										// body fades in over 1000 ms. All later steps are timed
										// from the end of that body fade, and the dialog closes
										// 13000 ms after it, about 14200 ms after showing.
										final AlphaAnimation al77=new AlphaAnimation(0, 1);
										al77.setDuration(200);
										sv77.setVisibility(View.VISIBLE);
										sv77.startAnimation(al77);
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												sv778.setVisibility(View.VISIBLE);
												final AlphaAnimation al771=new AlphaAnimation(0, 1);
												al771.setDuration(1000);
												al771.setInterpolator(new LinearInterpolator());
												al771.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {

													}

													@Override
													public void onAnimationEnd(Animation animation) {
														((AnimationDrawable) siv775.getDrawable()).start();
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																siv775.setImageResource(R.drawable.anim_live_big_gift_77_girl_2);
																((AnimationDrawable) siv775.getDrawable()).start();
															}
														}, 1200);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																siv775.setImageResource(R.drawable.anim_live_big_gift_77_girl_3);
																((AnimationDrawable) siv775.getDrawable()).start();
															}
														}, 3100);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																siv775.setImageResource(R.drawable.anim_live_big_gift_77_girl_2);
																((AnimationDrawable) siv775.getDrawable()).start();
															}
														}, 10300);
														int[] siv771bitmap={R.drawable.ic_live_big_gift_77_sky_1, R.drawable.ic_live_big_gift_77_sky_2, R.drawable.ic_live_big_gift_77_sky_3,
																R.drawable.ic_live_big_gift_77_sky_4, R.drawable.ic_live_big_gift_77_sky_5,
																R.drawable.ic_live_big_gift_77_sky_6};
														int[] siv772bitmap={R.drawable.ic_live_big_gift_77_rain_1, R.drawable.ic_live_big_gift_77_rain_2, R.drawable.ic_live_big_gift_77_rain_3,
																R.drawable.ic_live_big_gift_77_rain_4, R.drawable.ic_live_big_gift_77_rain_5,
																R.drawable.ic_live_big_gift_77_rain_6, R.drawable.ic_live_big_gift_77_rain_7,
																R.drawable.ic_live_big_gift_77_rain_8, R.drawable.ic_live_big_gift_77_rain_9, R.drawable.ic_live_big_gift_77_rain_10,
																R.drawable.ic_live_big_gift_77_rain_11, R.drawable.ic_live_big_gift_77_rain_12, R.drawable.ic_live_big_gift_77_rain_13,
																R.drawable.ic_live_big_gift_77_rain_14, R.drawable.ic_live_big_gift_77_rain_15, R.drawable.ic_live_big_gift_77_rain_16,
																R.drawable.ic_live_big_gift_77_rain_17, R.drawable.ic_live_big_gift_77_rain_18, 0};
														// Sky frames run for the whole show; rain frames only between frame 36 and 92.
														for (int k=0; k < 126; k++) {
															// Frame k runs at k*100 ms, so the 126 frames cover
															// 0 to 12500 ms. At k = 40 the sky uses entry 40 % 6
															// = 4 and the rain uses entry (40 - 36) % 19 = 4.
															// The rain range 36..92 is 57 frames, three full
															// passes of its 19 entries. An id of -1 leaves that
															// image unchanged.
															final int id1=siv771bitmap[k % siv771bitmap.length];
															final int id2=(k < 36 || k >= 93) ? -1 : siv772bitmap[(k - 36) % siv772bitmap.length];
															handler.postDelayed(new Runnable() {
																@Override
																public void run() {
																	// Each tick decodes its own bitmaps. A failed decode
																	// skips only that frame, and the rest of the
																	// schedule still runs.
																	try {
																		if (id1 >= 0) siv771.setImageBitmap(ImageLoader.decodeBitmap(id1));
																		if (id2 >= 0) siv772.setImageBitmap(ImageLoader.decodeBitmap(id2));
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															}, k * 100);
														}
														final int[] sB={R.drawable.ic_live_big_gift_77_star_1, R.drawable.ic_live_big_gift_77_star_2,
																R.drawable.ic_live_big_gift_77_star_3, R.drawable.ic_live_big_gift_77_star_4,
																R.drawable.ic_live_big_gift_77_star_5, R.drawable.ic_live_big_gift_77_star_6,
																R.drawable.ic_live_big_gift_77_star_7, 0};
														showFrameAnimation(siv773, sB, 100, 0, 1, 0);
														showFrameAnimation(siv773, sB, 100, 11500, 1, 1);
														final int[] sv774bitmap={0,
																R.drawable.ic_live_big_gift_77_boy_1_1, R.drawable.ic_live_big_gift_77_boy_1_2, R.drawable.ic_live_big_gift_77_boy_1_3,
																R.drawable.ic_live_big_gift_77_boy_1_4, R.drawable.ic_live_big_gift_77_boy_1_5, R.drawable.ic_live_big_gift_77_boy_1_6,
																R.drawable.ic_live_big_gift_77_boy_1_7, R.drawable.ic_live_big_gift_77_boy_1_8, R.drawable.ic_live_big_gift_77_boy_1_9,
																R.drawable.ic_live_big_gift_77_boy_1_10, R.drawable.ic_live_big_gift_77_boy_1_11, R.drawable.ic_live_big_gift_77_boy_1_12,
																R.drawable.ic_live_big_gift_77_boy_1_13, R.drawable.ic_live_big_gift_77_boy_1_14, R.drawable.ic_live_big_gift_77_boy_1_15,
																R.drawable.ic_live_big_gift_77_boy_1_16, R.drawable.ic_live_big_gift_77_boy_1_17, R.drawable.ic_live_big_gift_77_boy_1_18,
																R.drawable.ic_live_big_gift_77_boy_1_19, R.drawable.ic_live_big_gift_77_boy_1_20, R.drawable.ic_live_big_gift_77_boy_2};
														showFrameAnimation(siv774, sv774bitmap, 75, 800, 1, 0);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																// Boy timeline: the frame strip starts at 800 ms,
																// boy_3 shows at 2600 ms, boy_4_1 at 3300 ms and
																// boy_4_2 100 ms later. The frame animation starts
																// 100 ms after that, boy_3 returns 3000 ms later,
																// and the strip plays once more 2500 ms later, at
																// 9000 ms.
																siv774.setImageBitmap(ImageLoader.decodeBitmap(R.drawable.ic_live_big_gift_77_boy_3));
															}
														}, 2600);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																siv774.setImageBitmap(ImageLoader.decodeBitmap(R.drawable.ic_live_big_gift_77_boy_4_1));
																handler.postDelayed(new Runnable() {
																	@Override
																	public void run() {
																		siv774.setImageBitmap(ImageLoader.decodeBitmap(R.drawable.ic_live_big_gift_77_boy_4_2));
																		handler.postDelayed(new Runnable() {
																			@Override
																			public void run() {
																				siv774.setImageResource(R.drawable.anim_live_big_gift_77_boy);
																				((AnimationDrawable) siv774.getDrawable()).start();
																				handler.postDelayed(new Runnable() {
																					@Override
																					public void run() {
																						siv774.setImageResource(R.drawable.ic_live_big_gift_77_boy_3);
																						handler.postDelayed(new Runnable() {
																							@Override
																							public void run() {
																								showFrameAnimation(siv774, sv774bitmap, 100, 75, 1, 1);
																							}
																						}, 2500);
																					}
																				}, 3000);
																			}
																		}, 100);
																	}
																}, 100);
															}
														}, 3300);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																// The only end of the 77 show. It comes 13000 ms
																// after the body fade, just after the last sky frame
																// at 12500 ms.
																bigGift77Dialog.cancel();
															}
														}, 13000);
													}

													@Override
													public void onAnimationRepeat(Animation animation) {

													}
												});
												sv771.setVisibility(View.VISIBLE);
												sv771.startAnimation(al771);
											}
										}, 200);
									}
								});
								bigGift77Dialog.show();
								break;
							default:
								// Built once and reused for every other gift id. Its views are
								// cached in fields and its cancel listener is set only here. The
								// show listener is replaced per gift below.
								if (bigGiftDialog == null) {
									bigGiftDialog=new Dialog(activity, R.style.DialogTheme);

									Window w=bigGiftDialog.getWindow();
									w.setContentView(R.layout.dialog_live_big_gift);
									w.setLayout(-1, -1);
									w.setWindowAnimations(0);
									bigGiftDialog.setCancelable(false);
									bigGiftDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											// bigGiftDialog is kept, so only its images are
											// cleared. This keeps the next gift from showing the
											// previous one's frames.
											iv1.setImageResource(0);
											iv2.setImageResource(0);
											busyFlag.set(false);
											playNextGift();
										}
									});
									bg=bigGiftDialog.findViewById(R.id.v_bg);
									giftView=bigGiftDialog.findViewById(R.id.v_gift);
									iv1=(ImageView) bigGiftDialog.findViewById(R.id.iv_gift_bg);
									iv1.setImageResource(0);
									iv2=(ImageView) bigGiftDialog.findViewById(R.id.iv_gift);
									headView=(SimpleDraweeView) bigGiftDialog.findViewById(R.id.iv_head);
									tv1=(TextView) bigGiftDialog.findViewById(R.id.tv_gift);
									tv2=(StrokeTextView) bigGiftDialog.findViewById(R.id.tv_count);
									tv2.setStroke(2, 0xffb26000);
								}
								ImageLoader.loadImage(headView, m.avatar);
								// A combo shows how many were sent in a row and the running
								// comboTotal. A single gift shows giftCount.
								if (m.comboCount > 1) {
									tv1.setText(m.nickname + "连送了" + m.comboCount + "个" + m.giftName);
									tv2.setText("x" + m.comboTotal);
								} else {
									tv1.setText(m.nickname + "送了一个" + m.giftName);
									tv2.setText("x" + m.giftCount);
								}
								// Reset to MATCH_PARENT on every show because case 32 resizes the
								// shared iv2 and the dialog is reused.
								iv2.getLayoutParams().width=-1;
								iv2.getLayoutParams().height=-1;
								// Both start hidden, and each case's show listener reveals what it
								// needs.
								giftView.setVisibility(View.GONE);
								iv1.setVisibility(View.GONE);
								switch (m.giftId) {
									case 31:
										// 31 starts on a still frame. The timeline is a 1000 ms
										// fly-in from one parent width left, then the frame
										// sequence for bigGift31IconIds.length * 100 ms (20 frames
										// give 2000 ms). Last comes a 1000 ms exit to the lower
										// right while growing to 125%, with the frame animation
										// running.
										iv2.setImageResource(R.drawable.ic_live_big_gift_31_0);
										bigGiftDialog.setOnShowListener(new DialogInterface.OnShowListener() {
											@Override
											public void onShow(DialogInterface dialog) {
												AlphaAnimation al=new AlphaAnimation(0, 1);
												al.setDuration(200);
												bg.setVisibility(View.VISIBLE);
												bg.startAnimation(al);
												final AnimationSet as=new AnimationSet(true);
												ScaleAnimation sa=new ScaleAnimation(0.75f, 1, 0.75f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
												TranslateAnimation ta2=new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0,
														Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
												as.addAnimation(sa);
												as.addAnimation(ta2);
												as.setDuration(1000);
												as.setInterpolator(new DecelerateInterpolator());
												as.setFillAfter(false);
												as.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {
													}

													@Override
													public void onAnimationEnd(Animation animation) {
														showFrameAnimation(iv2, bigGift31IconIds, 100, 0, 1, 0);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																AnimationSet al=new AnimationSet(true);
																ScaleAnimation sa=new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
																TranslateAnimation ta2=new TranslateAnimation(
																		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1,
																		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
																al.addAnimation(sa);
																al.addAnimation(ta2);
																al.setDuration(1000);
																al.setInterpolator(new AccelerateInterpolator());
																al.setFillAfter(false);
																al.setAnimationListener(new Animation.AnimationListener() {
																	@Override
																	public void onAnimationStart(Animation animation) {
																		iv2.setImageResource(R.drawable.anim_live_big_gift_31);
																		((AnimationDrawable) iv2.getDrawable()).start();
																	}

																	@Override
																	public void onAnimationEnd(Animation animation) {
																		// Posting makes cancel() run after this animation
																		// callback has returned.
																		handler.post(new Runnable() {
																			@Override
																			public void run() {
																				bigGiftDialog.cancel();
																			}
																		});
																	}

																	@Override
																	public void onAnimationRepeat(Animation animation) {

																	}
																});
																giftView.startAnimation(al);
															}
														}, bigGift31IconIds.length * 100);
													}

													@Override
													public void onAnimationRepeat(Animation animation) {

													}
												});
												giftView.setVisibility(View.VISIBLE);
												giftView.startAnimation(as);
											}
										});
										break;
									case 32:
										iv2.setImageResource(R.drawable.anim_live_big_gift_32);
										// The gift slides in from one parent width left over 2500
										// ms with both frame animations running, holds 2000 ms,
										// then slides out right over 2000 ms, about 6500 ms.
										// fillAfter keeps it in place during the hold.
										LayoutUtil.scaleSize(iv2.getLayoutParams(), 374, 184);
										iv1.setImageResource(R.drawable.anim_live_big_gift_32_bg);
										bigGiftDialog.setOnShowListener(new DialogInterface.OnShowListener() {
											@Override
											public void onShow(DialogInterface dialog) {
												AlphaAnimation al=new AlphaAnimation(0, 1);
												al.setDuration(200);
												bg.setVisibility(View.VISIBLE);
												bg.startAnimation(al);
												TranslateAnimation ta1=new TranslateAnimation(
														Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0,
														Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
												ta1.setDuration(2500);
												ta1.setInterpolator(new DecelerateInterpolator());
												ta1.setFillAfter(true);
												ta1.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {
														((AnimationDrawable) iv2.getDrawable()).start();
														((AnimationDrawable) iv1.getDrawable()).start();
													}

													@Override
													public void onAnimationEnd(Animation animation) {
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																TranslateAnimation ta2=new TranslateAnimation(
																		Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
																		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
																ta2.setDuration(2000);
																ta2.setInterpolator(new AccelerateInterpolator());
																ta2.setFillAfter(false);
																ta2.setAnimationListener(new Animation.AnimationListener() {
																	@Override
																	public void onAnimationStart(Animation animation) {

																	}

																	@Override
																	public void onAnimationEnd(Animation animation) {
																		handler.post(new Runnable() {
																			@Override
																			public void run() {
																				((AnimationDrawable) iv2.getDrawable()).stop();
																				((AnimationDrawable) iv1.getDrawable()).stop();
																				bigGiftDialog.cancel();
																			}
																		});
																	}

																	@Override
																	public void onAnimationRepeat(Animation animation) {

																	}
																});
																giftView.startAnimation(ta2);
															}
														}, 2000);
													}

													@Override
													public void onAnimationRepeat(Animation animation) {

													}
												});
												iv1.setVisibility(View.VISIBLE);
												giftView.setVisibility(View.VISIBLE);
												giftView.startAnimation(ta1);
											}
										});
										break;
									case 33:
										// The gift rises from one parent height below over 1000
										// ms, holds 5000 ms, then leaves upward over 1000 ms,
										// about 7000 ms in all.
										iv2.setImageResource(R.drawable.anim_live_big_gift_33);
										bigGiftDialog.setOnShowListener(new DialogInterface.OnShowListener() {
											@Override
											public void onShow(DialogInterface dialog) {
												AlphaAnimation al=new AlphaAnimation(0, 1);
												al.setDuration(200);
												bg.setVisibility(View.VISIBLE);
												bg.startAnimation(al);
												TranslateAnimation ta1=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
														Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
												ta1.setDuration(1000);
												ta1.setInterpolator(new DecelerateInterpolator());
												ta1.setFillAfter(false);
												ta1.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {
														((AnimationDrawable) iv2.getDrawable()).start();
													}

													@Override
													public void onAnimationEnd(Animation animation) {
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																TranslateAnimation ta2=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
																		Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1);
																ta2.setDuration(1000);
																ta2.setInterpolator(new AccelerateInterpolator());
																ta2.setFillAfter(false);
																ta2.setAnimationListener(new Animation.AnimationListener() {
																	@Override
																	public void onAnimationStart(Animation animation) {

																	}

																	@Override
																	public void onAnimationEnd(Animation animation) {
																		handler.post(new Runnable() {
																			@Override
																			public void run() {
																				((AnimationDrawable) iv2.getDrawable()).stop();
																				bigGiftDialog.cancel();
																			}
																		});
																	}

																	@Override
																	public void onAnimationRepeat(Animation animation) {

																	}
																});
																giftView.startAnimation(ta2);
															}
														}, 5000);
													}

													@Override
													public void onAnimationRepeat(Animation animation) {

													}
												});
												giftView.setVisibility(View.VISIBLE);
												giftView.startAnimation(ta1);
											}
										});
										break;
									case 40:
										// Same entry as 31, with the frame animation running from
										// the start. It holds 2000 ms and waits 500 ms more before
										// a 1000 ms exit, about 4500 ms.
										iv2.setImageResource(R.drawable.anim_live_big_gift_40);
										bigGiftDialog.setOnShowListener(new DialogInterface.OnShowListener() {
											@Override
											public void onShow(DialogInterface dialog) {
												AlphaAnimation al=new AlphaAnimation(0, 1);
												al.setDuration(200);
												bg.setVisibility(View.VISIBLE);
												bg.startAnimation(al);
												final AnimationSet as=new AnimationSet(true);
												ScaleAnimation sa=new ScaleAnimation(0.75f, 1, 0.75f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
												TranslateAnimation ta2=new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0,
														Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
												as.addAnimation(sa);
												as.addAnimation(ta2);
												as.setDuration(1000);
												as.setInterpolator(new DecelerateInterpolator());
												as.setFillAfter(false);
												as.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {
														((AnimationDrawable) iv2.getDrawable()).start();
													}

													@Override
													public void onAnimationEnd(Animation animation) {
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																AnimationSet al=new AnimationSet(true);
																ScaleAnimation sa=new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
																TranslateAnimation ta2=new TranslateAnimation(
																		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1,
																		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
																al.addAnimation(sa);
																al.addAnimation(ta2);
																al.setDuration(1000);
																al.setStartOffset(500);
																al.setInterpolator(new AccelerateInterpolator());
																al.setFillAfter(false);
																al.setAnimationListener(new Animation.AnimationListener() {
																	@Override
																	public void onAnimationStart(Animation animation) {

																	}

																	@Override
																	public void onAnimationEnd(Animation animation) {
																		handler.post(new Runnable() {
																			@Override
																			public void run() {
																				((AnimationDrawable) iv2.getDrawable()).stop();
																				bigGiftDialog.cancel();
																			}
																		});
																	}

																	@Override
																	public void onAnimationRepeat(Animation animation) {

																	}
																});
																giftView.startAnimation(al);
															}
														}, 2000);
													}

													@Override
													public void onAnimationRepeat(Animation animation) {

													}
												});
												giftView.setVisibility(View.VISIBLE);
												giftView.startAnimation(as);
											}
										});
										break;
									default:
										// An id with no show releases the flag and moves on.
										// Returning skips the show() below, so the reused dialog
										// is not opened empty.
										busyFlag.set(false);
										playNextGift();
										return;
								}
								// bg is hidden before show() so the fade-in in the show listener
								// starts from nothing.
								bg.setVisibility(View.GONE);
								bigGiftDialog.show();
								break;
						}
					}
				}
			}
		} catch (Exception e) {
			// Only failures while setting up a show land here. They release the flag but do not
			// call playNextGift, so the rest of the queue waits for the next outside call. Errors
			// thrown later inside listeners or posted runnables are not caught here.
			e.printStackTrace();
			busyFlag.set(false);
		}
	}

}

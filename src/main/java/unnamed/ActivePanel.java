/*
 * Drives an event progress panel inside a live room view. The panel is hidden at construction and
 * stays hidden until updateProgress receives its first non-null EventProgress, which binds the
 * child views, shows the panel and keeps that object; each later update rewrites the three counts
 * and two stage bars. The arrow toggles between an expanded state showing the counts and a
 * collapsed one, and a click on the panel opens a web page with the url and title of the latest
 * progress. onTick and clear have empty bodies.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.module.live.room.LiveModeView;

public class ActivePanel {

    private final String tag = ActivePanel.class.getSimpleName();

	private LiveModeView liveView;

	private View rootView;

	private View activeNumView;
	private TextView activeNum1;
	private TextView activeNum2;
	private TextView activeNum3;

	private ProgressBar progress1;
	private TextView progressText1;
	private TextView totalText1;

	private ProgressBar progress2;
	private TextView progressText2;
	private TextView totalText2;

	private TextView arrowText;
	private ImageView arrowImage;
	private View arrowView;

	/**
	 * Latest progress shown; null until the first update, which is how updateProgress knows the
	 * views still need binding.
	 */
	private EventProgress progressInfo;
	private EventManager eventManager;

	public ActivePanel(LiveModeView liveView) {
		this.eventManager = EventManager.getInstance();

		this.liveView = liveView;
		this.rootView = this.liveView.findViewById(R.id.v_active);
		this.rootView.setVisibility(View.GONE);
	}

	/**
	 * Needs bindViews to have run first, as it uses activeNumView, arrowImage and arrowText.
	 */
	private void setExpanded(boolean value) {
		if (value) {
			this.rootView.setBackgroundResource(R.drawable.ic_live_active_30_bg);
			this.activeNumView.setVisibility(View.VISIBLE);
			this.arrowImage.setImageResource(R.drawable.ic_live_active_30_up);
			this.arrowText.setText("收起");
		} else {
			this.rootView.setBackgroundResource(R.drawable.ic_live_active_30_bottom_bg);
			this.activeNumView.setVisibility(View.GONE);
			this.arrowImage.setImageResource(R.drawable.ic_live_active_30_down);
			this.arrowText.setText("展开");
		}
	}

	/**
	 * Only day 30 counts, so isActiveDay(30) is true and isActiveDay(29) is false.
	 */
	public static boolean isActiveDay(int day) {
		return day == 30;
	}

	/**
	 * Reads url and title from progressInfo, the object from the latest updateProgress call.
	 */
	private void openWebPage() {
		WebLauncher.getInstance().openWebWithTitle(this.rootView.getContext(), this.progressInfo.webUrl, this.progressInfo.webTitle);
	}

	/**
	 * binds the views of the panel.
	 */
	public void bindViews() {
		this.activeNumView = this.rootView.findViewById(R.id.v_active_num);
		this.activeNum1 = (TextView) this.rootView.findViewById(R.id.tv_active_num_1);
		this.activeNum2 = (TextView) this.rootView.findViewById(R.id.tv_active_num_2);
		this.activeNum3 = (TextView) this.rootView.findViewById(R.id.tv_active_num_3);

		this.progress1 = (ProgressBar) this.rootView.findViewById(R.id.pb_active_1);
		this.progressText1 = (TextView) this.rootView.findViewById(R.id.tv_active_progress_1);
		this.totalText1 = (TextView) this.rootView.findViewById(R.id.tv_active_total_1);

		this.progress2 = (ProgressBar) this.rootView.findViewById(R.id.pb_active_2);
		this.progressText2 = (TextView) this.rootView.findViewById(R.id.tv_active_progress_2);
		this.totalText2 = (TextView) this.rootView.findViewById(R.id.tv_active_total_2);

		this.arrowText = (TextView) this.rootView.findViewById(R.id.tv_active_arrow);
		this.arrowImage = (ImageView) this.rootView.findViewById(R.id.iv_active_arrow);
		this.arrowView = this.rootView.findViewById(R.id.v_active_arrow);
		this.arrowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expands when the counts are hidden and collapses when they are visible.
				setExpanded(activeNumView.getVisibility() != View.VISIBLE);
			}
		});

		this.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebPage();
			}
		});

		// Each fresh binding starts collapsed.
		setExpanded(false);
	}

	public void onTick(long now) {

	}

	public synchronized void updateProgress(EventProgress info, boolean animated) {
		// A null update is ignored and leaves the panel as it was.
		if (info == null)
			return;

		if (this.progressInfo == null) {
			bindViews();
			this.rootView.setVisibility(View.VISIBLE);
		}

		this.progressInfo = info;
		this.activeNum1.setText(Integer.toString(info.dragon));
		this.activeNum2.setText(Integer.toString(info.phoenix));
		this.activeNum3.setText(Integer.toString(info.couple));

		// Caps the shown value at the total: stage1 15 with stage1Total 10 gives a full bar and
		// the text 10.
		int progress = info.stage1 < info.stage1Total ? info.stage1 : info.stage1Total;
		this.progress1.setMax(info.stage1Total);
		this.progress1.setProgress(progress);
		this.progressText1.setText(Integer.toString(progress));
		this.totalText1.setText(Integer.toString(info.stage1Total));

		progress = info.stage2 < info.stage2Total ? info.stage2 : info.stage2Total;
		this.progress2.setMax(info.stage2Total);
		this.progress2.setProgress(progress);
		this.progressText2.setText(Integer.toString(progress));
		this.totalText2.setText(Integer.toString(info.stage2Total));
	}

	public void clear() {

	}
}

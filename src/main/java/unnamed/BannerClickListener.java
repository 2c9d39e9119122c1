package unnamed;

/**
 * Receives the real (unlooped) index of the banner page that was tapped in AutoScrollBanner.
 */
public interface BannerClickListener {

    void onBannerClick(int position);
}

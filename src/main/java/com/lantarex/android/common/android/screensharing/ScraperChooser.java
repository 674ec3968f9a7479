package com.lantarex.android.common.android.screensharing;

import android.content.Context;
import android.view.Display;

import com.lantarex.android.common.android.screensharing.scrapers.MediaProjectionScraper;
import com.lantarex.android.common.android.screensharing.scrapers.Scraper;
import com.lantarex.android.common.android.screensharing.scrapers.SurfaceFlingerScraper;
import com.lantarex.android.common.android.screensharing.scrapers.ViewScraper;
import com.lantarex.android.util.Logger;

import java.util.LinkedList;
import java.util.List;

public class ScraperChooser {
	/**
	 * Order is preference: the first supported scraper wins, and ViewScraper always reports
	 * supported, so it comes last as the fallback.
	 */
	private List<Scraper> scrapers = new LinkedList<>();
	/**
	 * Kept apart from the list so callers can drive its permission request and result.
	 */
	private MediaProjectionScraper mediaScraper;

	public ScraperChooser(Context context, Display defaultDisplay) {
		mediaScraper = new MediaProjectionScraper(context, defaultDisplay);
		scrapers.add(new SurfaceFlingerScraper(context, defaultDisplay));
		scrapers.add(mediaScraper);
		scrapers.add(new ViewScraper());
	}

	public MediaProjectionScraper getMediaScraper() {
		return mediaScraper;
	}

	/**
	 * Returns null only when no scraper reports support.
	 */
	public Scraper chooseScraper() {
		for(Scraper scraper : scrapers) {
			if(scraper.isSupported()) {
				String scraperName = scraper.getClass().getSimpleName();
				Logger.info(ScraperChooser.class, "Choosing " + scraperName + " as the best supported screen scraper.");
				return scraper;
			}
		}

		Logger.warn(ScraperChooser.class, "No supported scraper found.");
		return null;
	}
}

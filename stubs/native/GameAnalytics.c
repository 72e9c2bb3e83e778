/* Stand-in for the unavailable GameAnalytics native library: nothing in it, it only has to load. */

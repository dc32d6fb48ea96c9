/*
 * Observes several LiveData values for a BrowserFragment, with actionId choosing how each new
 * value is handled. Case 0 shows a new URL and loads it. Case 1 rebuilds the stored WebLimitSite
 * rows from a received rule and rechecks the current address. Case 2 asks the main activity to
 * update its agent status. Every other id rechecks the current address against the block rules.
 * Cases 2 and above ignore the observed value.
 */
package app.browser;

import android.database.Cursor;

import androidx.lifecycle.Observer;

import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.data.model.WebLimitRule;
import com.wellavan.insight.sta.data.model.WebLimitSite;
import com.wellavan.insight.sta.ui.MainActivity;

import common.RowReader;

import orm.DefaultRowReader;
import orm.Query;

import storage.DatabaseHelper;

import util.Logger;

public final class BrowserStateObserver implements Observer {

    public final int actionId;
    public final BrowserFragment fragment;

    public BrowserStateObserver(BrowserFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.actionId) {
            case 0:
                String url = (String) value;
                fragment.urlInput.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        url.startsWith("https://") ? R.drawable.ic_baseline_https_24
                                : R.drawable.ic_baseline_warning_24, 0,
                        0, 0);
                // about:blank, matched in any letter case, appears as an empty field, but it is
                // still passed to loadUrl.
                fragment.urlInput.setText(url.equalsIgnoreCase("about:blank") ? "" : url);
                fragment.webView.loadUrl(url);
                return;
            case 1:
                WebLimitRule webLimitRule = (WebLimitRule) value;
                // Rules that arrive before the fragment's view exists are ignored.
                if (fragment.contentView != null) {
                    Logger.debug("BrowserFragment", "Recieved web limit settings: " + (webLimitRule == null ? "null" : webLimitRule.mode));
                    // Stored sites are cleared unless a started rule finds the table empty
                    clearSites:
                    {
                        // Rows are counted only for a non-null started rule. A null or stopped
                        // rule skips the count and goes straight to the query after this block.
                        if (webLimitRule != null && webLimitRule.start) {
                            DefaultRowReader reader = new DefaultRowReader();
                            Query query = new Query(WebLimitSite.class, reader);
                            StringBuilder builder = new StringBuilder();
                            builder.append("SELECT COUNT(*) FROM ");
                            builder.append(DatabaseHelper.getTableName(WebLimitSite.class));
                            builder.append(" ");
                            // prepare runs before the where clause, group and limit are read into
                            // the COUNT statement. Each one is appended in SQL order only when it
                            // is set, and is followed by a space.
                            query.prepare();
                            StringBuilder where = query.whereClause;
                            if (where.length() > 0) {
                                builder.append("WHERE ");
                                builder.append(where);
                                builder.append(" ");
                            }
                            if (query.groupBy != null) {
                                builder.append("GROUP BY ");
                                builder.append(query.groupBy);
                                builder.append(" ");
                            }
                            if (query.limit != null) {
                                builder.append("LIMIT ");
                                builder.append(query.limit);
                                builder.append(" ");
                            }
                            String sql = query.toSql(builder);
                            String[] args = query.getArgs();
                            Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, args);
                            // An empty cursor counts as 0. The cursor is closed before any later
                            // query runs.
                            int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                            cursor.close();
                            if (count <= 0) {
                                break clearSites;
                            }
                        }
                        // This is reached for a null or stopped rule, or for a started rule when
                        // the table already has rows.
                        new Query(WebLimitSite.class, new RowReader(7)).execute();
                    }
                    // New rows are written only for a started rule that has a site list.
                    if (webLimitRule != null && webLimitRule.sites != null && webLimitRule.start) {
                        // The mode "blacklisting", matched in any letter case, marks each site as
                        // blocked; any other mode stores the sites with block false.
                        boolean isBlackListing = webLimitRule.mode.equalsIgnoreCase("blacklisting");
                        for (String site : webLimitRule.sites) {
                            WebLimitSite webLimitSite = new WebLimitSite();
                            webLimitSite.site = site;
                            webLimitSite.block = isBlackListing;
                            webLimitSite.save();
                        }
                        // The current address is checked again at once against the newly saved
                        // sites.
                        if (fragment.urlInput != null) {
                            fragment.isBlocked(fragment.urlInput.getText().toString());
                        }
                    }
                }
                return;
            case 2:
                // The observed value is not used here; only the host activity is told to update.
                MainActivity mainActivity = (MainActivity) this.fragment.getHostActivity();
                if (mainActivity != null) {
                    Logger.debug("BrowserFragment", "calling updateSTAgentStatus...");
                    mainActivity.updateAgentStatus();
                    return;
                }
                return;
            default:
                // With no address bar there is nothing to recheck.
                if (fragment.urlInput != null) {
                    fragment.isBlocked(fragment.urlInput.getText().toString());
                    return;
                }
                return;
        }
    }
}

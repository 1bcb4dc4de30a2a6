/*
 * Opens the scheme of one concern tag when its tag view is tapped, using the tag layout's context
 * to start navigation.
 */
package com.ss.android.wenda.cell;

import android.view.View;

import com.ss.android.article.base.feature.detail2.widget.tagview.TagLayout;
import com.ss.android.newmedia.widget.SchemeRouteActivity;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.wenda.model.ConcernTag;

final class ConcernTagClickListener implements View.OnClickListener {
   private ConcernTag tag;
   private TagLayout layout;

   ConcernTagClickListener(ConcernTag tag, TagLayout layout) {
      this.tag = tag;
      this.layout = layout;
   }

   @Override
   public final void onClick(View view) {
      // The raw tag scheme is normalized first, and the URL opener then gets it together with the
      // layout's context.
      String schema = SchemeRouteActivity.normalizeScheme(this.tag.mSchema);
      AdUrlHandler.openUrl(this.layout.getContext(), schema);
   }
}

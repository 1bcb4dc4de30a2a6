/*
 * Turns the upload response into GroupedTemplates. Each server group lists template ids, which are
 * resolved against the full template catalog kept in AppModel. The result is emitted once on
 * success; otherwise one error goes to the subscriber. On success it also stores the response md5
 * on the presenter, which FetchTemplateAction needs for later template requests.
 */
package com.ss.android.bling.bling;

import android.text.TextUtils;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.api.response.NUploadedMediaResultResponse;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import java.util.Iterator;

final class ParseTemplateAction implements rx.Observable.OnSubscribe {
    private final MediaBlingTask presenter;
    private final NUploadedMediaResultResponse response;

    @Override
    public final void call(Object result) {
        GroupedTemplates groupedTemplates;
        MediaBlingTask mediaBlingTask = this.presenter;
        NUploadedMediaResultResponse response = this.response;
        rx.Subscriber type = (rx.Subscriber) result;


        NUploadedMediaResultResponse.UploadedMediaResult uploadedMediaResult = response.data;

        AppModel appModel = (AppModel) BeanManager.getInstance().getBean("app_model");
        NTemplateResponse allTemplates = appModel.getCustomProperty(AppModel.Property.Templates,
                new NTemplateResponse.TemplateStringer());

        // Without a stored catalog, no ids can be resolved and the step ends in the error below.
        if (allTemplates == null) {
            groupedTemplates = null;
        } else {
            groupedTemplates = new GroupedTemplates();
            // An empty or missing server group list also ends in the error, even when the catalog
            // is present.
            if (!MiscHelpers.isEmpty(uploadedMediaResult.templates)) {
                for (NUploadedMediaResultResponse.ServerTemplate serverTemplate : uploadedMediaResult.templates) {

                    NTemplateResponse.Template foundTemplate;

                    GroupedTemplates.TemplateGroup templateGroup;
                    // A group with no ids is still added, as an empty group, so group positions
                    // follow the server order.
                    if (MiscHelpers.isEmpty(serverTemplate.data)) {
                        templateGroup = new GroupedTemplates.TemplateGroup(serverTemplate.name);
                    } else {
                        templateGroup = new GroupedTemplates.TemplateGroup(serverTemplate.name);
                        Iterator<String> iterator = serverTemplate.data.iterator();
                        while (iterator.hasNext()) {
                            String id = iterator.next();
                            // Ids missing from the catalog are skipped: a group listing t1 and t9
                            // when only t1 is known gets just t1.
                            foundTemplate = allTemplates.find(id);
                            if (foundTemplate != null) {
                                templateGroup.templates.add(foundTemplate);
                            }
                        }
                    }
                    groupedTemplates.groups.add(templateGroup);
                }

                // defaultIndex is set to the first group whose name equals defaultSection; with no
                // match it keeps the value GroupedTemplates starts with.
                for (int i = 0; i < groupedTemplates.groups.size(); i++) {
                    if (TextUtils.equals(groupedTemplates.groups.get(i).name, uploadedMediaResult.defaultSection)) {
                        groupedTemplates.defaultIndex = i;
                        break;
                    }
                }

            } else {
                groupedTemplates = null;
            }
        }


        if (groupedTemplates != null) {
            // md5 is stored only on success, so a failed parse leaves the presenter's previous md5
            // in place.
            mediaBlingTask.md5 = response.data.md5;
            type.onNext(groupedTemplates);
            type.onCompleted();
            return;
        }
        type.onError(new IllegalArgumentException("获取数据失败!"));
    }

    ParseTemplateAction(MediaBlingTask mediaBlingTask, NUploadedMediaResultResponse param) {
        this.presenter = mediaBlingTask;
        this.response = param;
    }
}

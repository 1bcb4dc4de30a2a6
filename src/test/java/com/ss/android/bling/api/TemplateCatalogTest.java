package com.ss.android.bling.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ss.android.bling.api.response.NTemplateResponse;

import lorriren.model.AppModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateCatalogTest {

    @Test
    public void templatesParsedFromTheServerAreKeptInTheSettings() {
        NTemplateResponse response = NTemplateResponse.fromJson("{\"code\":0,\"data\":{\"templates\":["
                + "{\"id\":\"t1\",\"name\":\"Sky\",\"types\":[\"scenery\"],\"updatedAt\":20,"
                + "\"responseType\":\"image/jpeg\",\"need_1080p\":true},"
                + "{\"id\":\"t2\",\"name\":\"Words\",\"responseType\":\"application/json\"}]}}");
        assertEquals("Sky", response.find("t1").name);
        assertTrue(response.find("t1").isMedia());
        assertTrue(response.find("t2").isJson());
        assertNull(response.find("t3"));

        Context context = RuntimeEnvironment.getApplication();
        new AppModel(context, 1).setCustomProperty(AppModel.Property.Templates, response,
                new NTemplateResponse.TemplateStringer());
        NTemplateResponse stored = new AppModel(context, 1).getCustomProperty(AppModel.Property.Templates,
                new NTemplateResponse.TemplateStringer());
        assertEquals(2, stored.data.templates.size());
        assertEquals(20L, stored.find("t1").updatedAt);
        assertTrue(stored.find("t1").need_1080p);
    }
}

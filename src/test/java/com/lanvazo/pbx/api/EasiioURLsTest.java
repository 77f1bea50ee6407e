package com.lanvazo.pbx.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.domain.DomainBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasiioURLsTest {

    @After
    public void reset() {
        PBXService.setCurrentDomainBean(null);
        System.clearProperty(PbxConstants.SERVER_PROPERTY);
    }

    /** The URLs are built on the current domain's bases, and those go through the server setting. */
    @Test
    public void urlsUseCurrentDomainBasesThroughServerSetting() {
        DomainBean domain = new DomainBean();
        domain.restapi = "https://rest.example:8443/v1";
        domain.php_restapi = "https://php.example/rest/";
        domain.new_php_restapi = "https://conf.example/api";
        domain.download = "https://dl.example/files/";
        PBXService.setCurrentDomainBean(domain);

        assertEquals("https://rest.example:8443/v1/provisioning/conference/video/", EasiioURLs.getConferenceProvisionUrl(true));
        assertEquals("https://php.example/rest/Conference", EasiioURLs.getConferenceUrl());
        assertEquals("https://conf.example/api/conferences/conf%201/members/7885001234",
                EasiioURLs.conferenceMemberUrl("conf 1", "7885001234"));
        assertEquals("https://dl.example/files/head/a.png", EasiioURLs.getCompanyUserHeadImage("/head/a.png"));

        System.setProperty(PbxConstants.SERVER_PROPERTY, "http://127.0.0.1:8666");
        assertEquals("http://127.0.0.1:8666/rest/SendMsgToGroup", EasiioURLs.getSendMsgToGroupUrl());
        assertEquals("http://127.0.0.1:8666/api/conferences/c1", EasiioURLs.conferenceUrl("c1"));
    }
}

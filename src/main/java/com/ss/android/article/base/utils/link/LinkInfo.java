package com.ss.android.article.base.utils.link;

/**
 * Link of content
 */
public final class LinkInfo
{

    /**
     * Read by LinkSpan.onClick: 0 opens a web page, 1 starts an e-mail chooser, any other value
     * does nothing.
     */
    public final int type;

    public final String url;

    /**
     * @param type 0 for a web url, 1 for an e-mail address
     * @param url url
     */
    public LinkInfo(int type, String url)
    {
        this.type = type;
        this.url = url;
    }
}

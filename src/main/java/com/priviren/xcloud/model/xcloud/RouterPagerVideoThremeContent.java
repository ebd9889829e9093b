package com.priviren.xcloud.model.xcloud;

import com.priviren.xcloud.model.bases.Domain;

/**
 * Content of the router theme page (RouterThemeInfoActivity holds one, unused).
 */
public class RouterPagerVideoThremeContent extends Domain {
    private static final long serialVersionUID = 1L;
}

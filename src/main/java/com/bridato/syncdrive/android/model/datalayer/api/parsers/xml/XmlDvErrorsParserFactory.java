package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes parsers of the vault's error replies; RemoteFileManagerCloudSdkImpl is given one.
 */
@Singleton
public class XmlDvErrorsParserFactory {

    @Inject
    public XmlDvErrorsParserFactory() {
    }
}

/*
 * Builds JAXP DocumentBuilderFactory and SAXParserFactory objects, JDOM SAXBuilder objects and
 * dom4j SAXReader objects, and turns off external entity and DTD loading on each according to the
 * chosen Level. Each public getter creates its object through the matching library constructor or
 * factory method. Unless the level is NONE, it then passes the object to the private setter for
 * that type. All four setters apply the same feature sequence and add the disallow-doctype feature
 * only at HIGH. The level is set only in the constructors and is read on every call, so every
 * object from one instance gets the same configuration.
 */
package com.baidu.scan.safesdk;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.DocumentFactory;
import org.dom4j.io.SAXReader;
import org.jdom2.JDOMFactory;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.SAXHandlerFactory;
import org.jdom2.input.sax.XMLReaderJDOMFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * XML安全组件
 *
 */
public class SafeXml {

    /**
     * Only two comparisons are made against this enum, != NONE and == HIGH, so LOW is simply the
     * case that is neither.
     */
    public enum Level {
        NONE, LOW, HIGH
    }

    /**
     * These URIs are passed unchanged to each library's setFeature; the last two are Apache Xerces
     * feature names, so they only take effect on a parser that recognises them.
     */
    public static final String FEATURE_SECURE_PROCESSING = "http://javax.xml.XMLConstants/feature/secure-processing";
    public static final String FEATURE_EXTERNAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
    public static final String FEATURE_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
    public static final String FEATURE_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
    public static final String FEATURE_DISALLOW_DTD = "http://apache.org/xml/features/disallow-doctype-decl";

    /**
     * The no-argument constructor keeps HIGH; a null passed to the other constructor is neither
     * NONE nor HIGH, so it gets the LOW feature set without a NullPointerException.
     */
    private Level level = Level.HIGH;

    /**
     * 默认使用HIGH级别
     */
    public SafeXml() {
    }

    /**
     * @param level NONE 不设置任何特性；
     *              LOW 禁止外部实体、外部参数实体及外部DTD；
     *              HIGH 在LOW的基础上再禁止DOCTYPE声明
     */
    public SafeXml(Level level) {
        this.level = level;
    }

    /**
     * Each call returns a new factory; its features are set before it is returned, so every
     * builder created from it later inherits them.
     */
    public DocumentBuilderFactory getDocumentBuilderFactory() throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        if (level != Level.NONE) {
            setDocumentBuilderFeatures(dbf);
        }
        return dbf;
    }

    /**
     * This works like the default getter but loads the named implementation through the given
     * class loader, and that implementation must accept every feature or
     * ParserConfigurationException propagates.
     */
    public DocumentBuilderFactory getDocumentBuilderFactory(String factoryClassName, ClassLoader classLoader)
            throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(factoryClassName, classLoader);
        if (level != Level.NONE) {
            setDocumentBuilderFeatures(dbf);
        }
        return dbf;
    }

    /**
     * If any setFeature call throws, the exception leaves the getter before its return, so a
     * caller never receives a factory with only some of the features applied.
     */
    private void setDocumentBuilderFeatures(DocumentBuilderFactory dbf) throws ParserConfigurationException {
        dbf.setFeature(FEATURE_SECURE_PROCESSING, true);
        dbf.setFeature(FEATURE_EXTERNAL_ENTITIES, false);
        dbf.setFeature(FEATURE_PARAMETER_ENTITIES, false);
        dbf.setFeature(FEATURE_EXTERNAL_DTD, false);
        if (level == Level.HIGH) {
            dbf.setFeature(FEATURE_DISALLOW_DTD, true);
        }
    }

    /**
     * 不校验XML
     */
    public SAXBuilder getSAXBuilder() {
        // A JDOM builder stores its features and applies them to its reader only when it creates a
        // parser, so a feature the reader rejects surfaces at build time, not here.
        SAXBuilder builder = new SAXBuilder();
        if (level != Level.NONE) {
            setSAXBuilderFeatures(builder);
        }
        return builder;
    }

    /**
     * 是否校验XML
     */
    public SAXBuilder getSAXBuilder(boolean validate) {
        // With validate true, JDOM requests a DTD-validating reader; at HIGH the disallow-doctype
        // feature is set as well, so a document that declares a DOCTYPE is rejected rather than
        // validated.
        SAXBuilder builder = new SAXBuilder(validate);
        if (level != Level.NONE) {
            setSAXBuilderFeatures(builder);
        }
        return builder;
    }

    public SAXBuilder getSAXBuilder(String saxDriverClass) {
        // saxDriverClass names the XMLReader class JDOM should load, and the stored features are
        // applied to whatever reader that class yields.
        SAXBuilder builder = new SAXBuilder(saxDriverClass);
        if (level != Level.NONE) {
            setSAXBuilderFeatures(builder);
        }
        return builder;
    }

    public SAXBuilder getSAXBuilder(String saxDriverClass, boolean validate) {
        SAXBuilder builder = new SAXBuilder(saxDriverClass, validate);
        if (level != Level.NONE) {
            setSAXBuilderFeatures(builder);
        }
        return builder;
    }

    public SAXBuilder getSAXBuilder(XMLReaderJDOMFactory readerFactory) {
        // The reader factory supplies the XMLReader instances, and the features are applied on top
        // of whatever that factory configures.
        SAXBuilder builder = new SAXBuilder(readerFactory);
        if (level != Level.NONE) {
            setSAXBuilderFeatures(builder);
        }
        return builder;
    }

    public SAXBuilder getSAXBuilder(XMLReaderJDOMFactory readerFactory, SAXHandlerFactory handlerFactory,
            JDOMFactory jdomFactory) {
        SAXBuilder builder = new SAXBuilder(readerFactory, handlerFactory, jdomFactory);
        if (level != Level.NONE) {
            setSAXBuilderFeatures(builder);
        }
        return builder;
    }

    /**
     * The sequence is the same as for the JAXP factory, so a document parsed through any getter at
     * the same level faces the same restrictions.
     */
    private void setSAXBuilderFeatures(SAXBuilder builder) {
        // 这些特性必须支持,builder.setFeature()不会抛出任何异常
        builder.setFeature(FEATURE_SECURE_PROCESSING, true);
        builder.setFeature(FEATURE_EXTERNAL_ENTITIES, false);
        builder.setFeature(FEATURE_PARAMETER_ENTITIES, false);
        builder.setFeature(FEATURE_EXTERNAL_DTD, false);
        if (level == Level.HIGH) {
            builder.setFeature(FEATURE_DISALLOW_DTD, true);
        }
    }

    /**
     * 不校验XML
     */
    public SAXReader getSAXReader() throws SAXException {
        // Unlike the JDOM path, SAXReader.setFeature can throw SAXException here, which is why
        // every SAXReader getter declares it.
        SAXReader reader = new SAXReader();
        if (level != Level.NONE) {
            setSAXReaderFeatures(reader);
        }
        return reader;
    }

    /**
     * 是否校验XML
     */
    public SAXReader getSAXReader(boolean validating) throws SAXException {
        SAXReader reader = new SAXReader(validating);
        if (level != Level.NONE) {
            setSAXReaderFeatures(reader);
        }
        return reader;
    }

    public SAXReader getSAXReader(DocumentFactory factory) throws SAXException {
        SAXReader reader = new SAXReader(factory);
        if (level != Level.NONE) {
            setSAXReaderFeatures(reader);
        }
        return reader;
    }

    public SAXReader getSAXReader(DocumentFactory factory, boolean validating) throws SAXException {
        SAXReader reader = new SAXReader(factory, validating);
        if (level != Level.NONE) {
            setSAXReaderFeatures(reader);
        }
        return reader;
    }

    public SAXReader getSAXReader(XMLReader xmlReader) throws SAXException {
        // The features are applied to the XMLReader that this SAXReader uses, not merely recorded.
        SAXReader reader = new SAXReader(xmlReader);
        if (level != Level.NONE) {
            setSAXReaderFeatures(reader);
        }
        return reader;
    }

    public SAXReader getSAXReader(XMLReader xmlReader, boolean validating) throws SAXException {
        SAXReader reader = new SAXReader(xmlReader, validating);
        if (level != Level.NONE) {
            setSAXReaderFeatures(reader);
        }
        return reader;
    }

    public SAXReader getSAXReader(String xmlReaderClassName) throws SAXException {
        SAXReader reader = new SAXReader(xmlReaderClassName);
        if (level != Level.NONE) {
            setSAXReaderFeatures(reader);
        }
        return reader;
    }

    public SAXReader getSAXReader(String xmlReaderClassName, boolean validating) throws SAXException {
        SAXReader reader = new SAXReader(xmlReaderClassName, validating);
        if (level != Level.NONE) {
            setSAXReaderFeatures(reader);
        }
        return reader;
    }

    /**
     * A rejected feature throws SAXException partway through, before the getter returns, so the
     * caller gets no reader in that case.
     */
    private void setSAXReaderFeatures(SAXReader reader) throws SAXException {
        // 必须支持的特性
        reader.setFeature(FEATURE_SECURE_PROCESSING, true);
        reader.setFeature(FEATURE_EXTERNAL_ENTITIES, false);
        reader.setFeature(FEATURE_PARAMETER_ENTITIES, false);
        reader.setFeature(FEATURE_EXTERNAL_DTD, false);
        if (level == Level.HIGH) {
            reader.setFeature(FEATURE_DISALLOW_DTD, true);
        }
    }

    public SAXParserFactory getSAXParserFactory()
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        if (level != Level.NONE) {
            setSAXParserFactoryFeatures(factory);
        }
        return factory;
    }

    public SAXParserFactory getSAXParserFactory(String factoryClassName, ClassLoader classLoader)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        SAXParserFactory factory = SAXParserFactory.newInstance(factoryClassName, classLoader);
        if (level != Level.NONE) {
            setSAXParserFactoryFeatures(factory);
        }
        return factory;
    }

    /**
     * SAXParserFactory.setFeature declares all three of these exception types, and the public
     * getters pass them through unchanged.
     */
    private void setSAXParserFactoryFeatures(SAXParserFactory factory)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        // 必须支持的特性
        factory.setFeature(FEATURE_SECURE_PROCESSING, true);
        factory.setFeature(FEATURE_EXTERNAL_ENTITIES, false);
        factory.setFeature(FEATURE_PARAMETER_ENTITIES, false);
        factory.setFeature(FEATURE_EXTERNAL_DTD, false);
        if (level == Level.HIGH) {
            factory.setFeature(FEATURE_DISALLOW_DTD, true);
        }
    }

}

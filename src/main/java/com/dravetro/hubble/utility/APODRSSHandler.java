/*
 * Parses an RSS feed with SAX into a list of APODArticle objects, keeping each item's title and an
 * id derived from its link. The parser callbacks share state through fields: chars buffers text,
 * isItem marks being inside an item, and the current article is appended when its item closes.
 * getLatestAPODArticles drives the parse. It returns whatever was collected, even after an error
 * or the 200-article stop.
 */
package com.dravetro.hubble.utility;

import android.util.Log;

import com.dravetro.hubble.model.APODArticle;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class APODRSSHandler extends DefaultHandler {
    /**
     * Article being filled; it is replaced each time an item closes, so fields set afterwards
     * belong to the next item.
     */
    private APODArticle currentAPODArticle = new APODArticle();
    private List<APODArticle> apodArticleList = new ArrayList<>();
    /**
     * Counts the items added so far; zero marks the first item, whose id comes from the current
     * date instead of its link.
     */
    private int apodArticlesAdded = 0;
    private static final int APOD_ARTICLES_LIMIT = 200;
    private boolean isItem = false;
    /**
     * Holds the text received since the most recent start tag, which endElement reads as the
     * element's content.
     */
    StringBuffer chars = new StringBuffer();

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
    {
        // Reset on every start tag so text from an earlier element does not leak into the next
        // element's value.
        chars = new StringBuffer();
        if (localName.equalsIgnoreCase("item")) {
            isItem = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException
    {
        // Title and link are recorded only inside an item, which skips the channel's own title and
        // link.
        if ((localName.equalsIgnoreCase("title")) && this.isItem) {
            Log.i("APODRSSHandler", "title: " + chars.toString());
            this.currentAPODArticle.setAPODTitle(chars.toString());
        }
        else if ((localName.equalsIgnoreCase("link")) && this.isItem) {
            // The first item's id is the current date as six digits in yyMMdd form, using the
            // default time zone; its link text is not read.
            if(this.apodArticlesAdded == 0) {
                long timeNow = System.currentTimeMillis();
                Date date = new Date(timeNow);
                SimpleDateFormat apodDate = new SimpleDateFormat("yyMMdd", Locale.US);
                currentAPODArticle.setAPODId(apodDate.format(date));
            } else {
                String tempLink = chars.toString();
                int d1 = tempLink.indexOf("/apod/ap");
                int d2 = tempLink.indexOf(".html");
                // The id is the text between "/apod/ap" and ".html", so a link ending
                // "/apod/ap123456.html" yields "123456". A link lacking either marker makes
                // substring throw StringIndexOutOfBoundsException, which getLatestAPODArticles
                // does not catch.
                currentAPODArticle.setAPODId(tempLink.substring(d1 + 8,d2));
            }
        }
        else if (localName.equalsIgnoreCase("item")) {
            isItem = false;
            apodArticleList.add(currentAPODArticle);
            currentAPODArticle = new APODArticle();
            apodArticlesAdded += 1;
            // Aborts parsing once enough articles have been collected
            if (apodArticlesAdded >= APOD_ARTICLES_LIMIT)
            {
                // Stops the parser at 200 items; getLatestAPODArticles catches this as a SAX error
                // and still returns the articles added so far.
                throw new SAXException();
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        chars.append(ch, start, length);
    }

    /**
     * Handler state is not reset between calls, so a second call on the same handler appends to
     * the earlier results with the counter already past zero.
     */
    public List<APODArticle> getLatestAPODArticles(String feedURL)
    {
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlreader = parser.getXMLReader();
            try
            {
                // Turns off external entity resolution where the parser supports it; an
                // unsupported feature throws SAXException, which is ignored so parsing goes ahead.
                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored)
            {
                // parser does not support these features
            }
            URL urlFeed = new URL(feedURL);
            xmlreader.setContentHandler(this);
            InputSource articleSource = new InputSource(urlFeed.openStream());
            xmlreader.parse(articleSource);
        }
        catch (IOException exception)
        {
            Log.e("APODRSSHandler", "RSS Handler IO " + exception.getMessage() + " >> " + exception.toString());
        }
        catch (SAXException exception)
        {
            Log.e("APODRSSHandler", "RSS Handler SAX " + exception.toString());
        }
        catch (ParserConfigurationException exception)
        {
            Log.e("APODRSSHandler", "RSS Handler Parser Config " + exception.toString());
        }
        // Returns the same list on every path; after an error it holds only the items completed
        // before the failure, possibly none.
        return apodArticleList;
    }
}

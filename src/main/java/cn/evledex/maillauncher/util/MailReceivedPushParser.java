/*
 * Flattens an XML push message into a map from element name to its text, which
 * CustomerMessageBroadcastReceiver reads for fields such as mailMsgId and mailFrom. Nesting and
 * attributes are discarded.
 */
package cn.evledex.maillauncher.util;

import android.util.Log;


import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MailReceivedPushParser
{
	public static HashMap parseMessage(String msg) throws IOException,
			XmlPullParserException
	{

		// Empty messages return null without any parsing.
		if (StringUtils.isEmpty(msg))
			return null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = factory.newPullParser();

		ByteArrayInputStream inputStream = new ByteArrayInputStream((msg.getBytes()));
		xmlPullParser.setInput(inputStream, "UTF-8");

		HashMap mailPushContentHashMap = null;
		int eventType = xmlPullParser.getEventType();
		String currentTagName = null;

		while (eventType != XmlPullParser.END_DOCUMENT)
		{

			switch (eventType)
			{
			case XmlPullParser.START_DOCUMENT:
				// START_DOCUMENT is the first event, so the map exists before any TEXT event
				// writes into it.
				mailPushContentHashMap = new HashMap();
				break;
			case XmlPullParser.START_TAG:
				// Not reset on END_TAG, so text is filed under the most recent opening tag. A
				// repeated tag keeps only its last text.
				currentTagName = xmlPullParser.getName();
				break;
			case XmlPullParser.TEXT:
				// 元素之间的换行和缩进不是元素的值
				if (!xmlPullParser.isWhitespace())
					mailPushContentHashMap.put(currentTagName, xmlPullParser.getText());
				break;

			default:
				break;
			}

			// 跳转到下一个节点
			eventType = xmlPullParser.next();
		}

		if (mailPushContentHashMap != null)
		{
			Log.i("MailReceivedPushParserUtils", mailPushContentHashMap.toString());
		}
		return mailPushContentHashMap;
	}

}

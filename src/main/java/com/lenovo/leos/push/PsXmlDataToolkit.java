/*
 * Parses XML responses from a reader into colon-joined strings. Each call builds its own
 * namespace-aware XmlPullParser, and no state is shared between methods. Each method walks the
 * events until it meets a named block, collects child element text by case-insensitive tag name,
 * and joins those texts when the block closes. Any parse exception is printed, and the value
 * collected so far, often null, is returned.
 */
package com.lenovo.leos.push;

import android.content.Context;
import android.util.Log;

import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PsXmlDataToolkit {
    /**
     * Log tag used only by parseFault.
     */
    private final static String TAG = "RK_PUSHSDK";

    /**
     * Returns the Value and TTL texts of the first TicketInfo element as "Value:TTL", so Value
     * "abc" and TTL "3600" give "abc:3600". Returns null if either child is missing, no TicketInfo
     * occurs, or parsing fails. The reader is not closed here.
     */
    public static String parseTgtData(Reader r) {
  
      XmlPullParserFactory factory=null;
      String TGT_data=null;
      
      try {
        factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(r);
        int eventType = xpp.getEventType();
        
        boolean bSe = false;
        String stag = "TicketInfo";
        String Name="TTL";
        String Value="Value";
        
        // The outer loop only looks for the opening TicketInfo tag, and the inner loop handles
        // everything inside it.
        while (eventType != XmlPullParser.END_DOCUMENT){

         if(eventType == XmlPullParser.START_TAG) {
          String eletag=xpp.getName();
          
          if(eletag.equalsIgnoreCase(stag)) {
           
           bSe = true;
           int evttemp;
           String ttltag=null;
           String Valuetag=null;

           // Reads children until the TicketInfo end tag. nextText leaves the parser on the
           // child's own end tag, so the following next() skips it. End tags of other children
           // reach the else branch but fail the name check.
           while(bSe)  {
            evttemp = xpp.next();
            if(evttemp == XmlPullParser.START_TAG) {
             eletag=xpp.getName();
             if(eletag.equalsIgnoreCase(Value)) {
              Valuetag=xpp.nextText();
             }
             if(eletag.equalsIgnoreCase(Name)) {
              ttltag=xpp.nextText();
             }
            } 
            else if(evttemp == XmlPullParser.END_TAG) {
              eletag=xpp.getName();
              if(eletag.equalsIgnoreCase(stag)) {
               bSe = false;
               // Both children are required. A block with only one of them leaves the result null
               // even if later blocks are complete, because the method returns after the first
               // block.
               if((Valuetag!=null)&&(ttltag!=null))
                TGT_data = Valuetag+":"+ttltag;
              }
            }
         }
           // only the first ticket is used
           return TGT_data;
        }
       }
       // Advances only past non-matching events, since a matched block returns before reaching
       // here.
       eventType = xpp.next();
      }

      } catch (Exception e) {
        // Swallowed, so callers get a null or partial result instead of an exception.
        e.printStackTrace(); 
      }
      return TGT_data;
     }

    /**
     * Same walk and same "Value:TTL" result as parseTgtData, taken from the first TicketInfo block
     * only.
     */
    public static String parseNewTgtData(java.io.Reader r) {
  
      XmlPullParserFactory factory=null;
      String ReTGT_data=null;
      
      try {
        factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(r);
        int eventType = xpp.getEventType();
        
        boolean bSe = false;
        String stag = "TicketInfo";
        String Name="TTL";
        String Value="Value";
        
        while (eventType != XmlPullParser.END_DOCUMENT){
        
         if(eventType == XmlPullParser.START_TAG) {
          String eletag=xpp.getName();
        
          if(eletag.equalsIgnoreCase(stag)) { 
           bSe = true;
           int evttemp;
           String ttltag=null;
           String Valuetag=null;


           while(bSe)  {
            evttemp = xpp.next();
            if(evttemp == XmlPullParser.START_TAG) {
             eletag=xpp.getName();
             if(eletag.equalsIgnoreCase(Value)) {
              Valuetag=xpp.nextText();
             }
             if(eletag.equalsIgnoreCase(Name)) {
              ttltag=xpp.nextText();
             }
            } 
            else if(evttemp == XmlPullParser.END_TAG) {
              eletag=xpp.getName();
              if(eletag.equalsIgnoreCase(stag)) {
               bSe = false;
               if((Valuetag!=null)&&(ttltag!=null))
                ReTGT_data = Valuetag+":"+ttltag;
              }
            }
         }
           // only the first ticket is used
           return ReTGT_data;
        }
       }
       eventType = xpp.next();
      }

      } catch (Exception e) {
        e.printStackTrace(); 
      }
      return ReTGT_data;
     }

  /**
   * Reads every TicketInfo block and sorts each one by its Name child. "lpsst" in any case, or
   * "lpsust", fills the ST part, and "lpstgt" fills the TGT part. The result is "value:ttl:" plus
   * the TGT part, so "s1:60:t1:120" for example. If no TGT block appears, the text "null" is
   * appended. Without any ST block the fixed string "USS-0200" is returned.
   */
  public static String parseSTData(java.io.Reader pacName) {

    String ST_data = null;
    String TGT_data = null;

    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser xpp = factory.newPullParser();
      
      xpp.setInput(pacName);
      int eventType = xpp.getEventType();
      
      String stag = "TicketInfo";
      String Name="Name";
      String TTL="TTL";
      String Val="Value";
      // Declared outside the loop, so a block missing a child reuses that child's text from an
      // earlier block.
      String Valuetag=null;
      String ttltag=null;
      String Nametag=null;
      
      while (eventType != XmlPullParser.END_DOCUMENT) { 
          String eletag=null;
        
          if(eventType == XmlPullParser.START_TAG) {
        eletag=xpp.getName();         
        if(eletag.equalsIgnoreCase(stag)) { 
         int evttemp;
         // No flag is needed here, because break leaves the loop at the TicketInfo end tag.
         while(true) {
          evttemp = xpp.next();
          if(evttemp == XmlPullParser.START_TAG) {
           eletag=xpp.getName();
           if(eletag.equalsIgnoreCase(Name)) {
            Nametag=xpp.nextText(); 
           }
           if(eletag.equalsIgnoreCase(Val)) {
            Valuetag=xpp.nextText();
           }
           if(eletag.equalsIgnoreCase(TTL)) {
            ttltag=xpp.nextText();
           }
          } 
       
          else if(evttemp == XmlPullParser.END_TAG) {
           eletag=xpp.getName();
           if(eletag.equalsIgnoreCase(stag)) {
            break;
           }
          }
         }

      // Later matching blocks overwrite earlier ones, so the last ST block and the last TGT block
      // win.
      if (Nametag != null && Valuetag != null && ttltag != null) {
        if (Nametag.equalsIgnoreCase("lpsst")) {
          ST_data = Valuetag + ":" + ttltag;
        } else if (Nametag.equals("lpsust")) {
          ST_data = Valuetag + ":" + ttltag;
        } else if (Nametag.equals("lpstgt")) {
          TGT_data = Valuetag + ":" + ttltag;
        }
      } 
       }
      }
         eventType = xpp.next();
       }
     
      } catch (Exception e) {
       e.printStackTrace(); 
      }

     // Also runs after the catch, so a failure before any ST block still yields "USS-0200".
     if(ST_data == null)
      ST_data = "USS-0200";
     else
      ST_data += ":" + TGT_data;
     return ST_data;
    }

    
   
     /**
      * Returns the first token block as "accesstoken:tokensecret:uidin3rd:screenname", for example
      * "a1:s1:u1:bob". A missing secret becomes an empty field, as in "a1::u1:bob", and a missing
      * screenname gives the text "null". Returns null when accesstoken or uidin3rd is absent.
      */
     public static String parseTokenData(java.io.Reader reader) {
      
         XmlPullParserFactory factory=null;
         String resdata=null;
         try {
             factory = XmlPullParserFactory.newInstance();
             factory.setNamespaceAware(true);
             XmlPullParser xpp = factory.newPullParser();

        xpp.setInput(reader);
        int eventType = xpp.getEventType();
        
        boolean bSe = false;
        String stag = "token";
        String paract="accesstoken";
        String paused="tokensecret";
        String paruser="uidin3rd";
        String parscreen="screenname";
        String atag=null;
        String ptag=null;
        String utag=null;
        String sname = null;
        
        while (eventType != XmlPullParser.END_DOCUMENT){        
            String eletag=null;
         if(eventType == XmlPullParser.START_TAG) {
          eletag=xpp.getName();
          if(eletag.equalsIgnoreCase(stag)) {       
           bSe = true;
           int evttemp;
           while(bSe)  {
            evttemp = xpp.next();
            if(evttemp == XmlPullParser.START_TAG) {
             eletag=xpp.getName();
             if(eletag.equalsIgnoreCase(paract)) {
              atag=xpp.nextText();
             }
             if(eletag.equalsIgnoreCase(paused)) {
              // the token secret
              ptag=xpp.nextText();
             }
             if(eletag.equalsIgnoreCase(paruser)) {
                 utag=xpp.nextText();

             }
             if(eletag.equalsIgnoreCase(parscreen)) {
                 sname=xpp.nextText();
             }
            } 
            else if(evttemp == XmlPullParser.END_TAG) {
              eletag=xpp.getName();
              if(eletag.equalsIgnoreCase(stag)) {
               bSe = false;
               // Only accesstoken and uidin3rd are required to build the result.
               if((atag!=null)&&(utag!=null))
                resdata = atag+":"+(ptag!=null?ptag:"")+":"+utag+":"+sname;
              }
            }
         }
           // only the first token is used
           return resdata;
        }
       }
       eventType = xpp.next();
      }

     } catch (Exception e) {
         e.printStackTrace(); 
       }
       return resdata;

    
     }
     
     /**
      * Returns the text of the first Code element at any depth, or null if there is none or
      * parsing fails. The context is used only to read the debug level for logging.
      */
     public static String parseFault(Context context, Reader r) {
         XmlPullParserFactory factory=null;
         String resdata=null;
         
         try {
           factory = XmlPullParserFactory.newInstance();
           factory.setNamespaceAware(true);
           XmlPullParser xpp = factory.newPullParser();
           xpp.setInput(r);
           int eventType = xpp.getEventType();
           
           String ResInfo="Code";
           
           while (eventType != XmlPullParser.END_DOCUMENT){ 
        
            if(eventType == XmlPullParser.START_TAG) {
             String eletag=xpp.getName();
             
             if(eletag.equalsIgnoreCase(ResInfo)) {
              resdata=xpp.nextText();
              // Logs the code only when PsLogUtil reports a debug level above zero.
              if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "ErrorCode: " + resdata);
              return resdata;
             }
            }
            
            eventType = xpp.next();
          }
         } catch (Exception e) {
           e.printStackTrace(); 
         }
         
         // Reached when the document has no Code element, or after an exception.
         return null;
         }
}

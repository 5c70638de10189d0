/*
 * Turns the current markup choices in a view state (color, size, tool, text style and stamp) into
 * label strings for analytics. Each method takes the enum or stamp name and compares it, ignoring
 * case, against a fixed set of known values. A match returns a fixed label; otherwise the method
 * falls back to the name lowercased with the US locale. getStringForTool hands stamp tools to
 * getStringForStamp, so the label names the stamp rather than the tool.
 */
package com.evernote.skitchkit.analytics;

import com.evernote.skitchkit.definitions.SkitchSize;
import com.evernote.skitchkit.definitions.SkitchToolType;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.Locale;

/**
 * Flatten out Markup objects to Strings for the Markup Analytics
 *      Instead of everyone handling Markup Analytics
 *      we funnel it through a central point with this class
 *
 */
public class AnalyticsFactory {

    public String getStringForColor(SkitchViewState state){
        String currentColorName = state.getCurrentlySelectedColor().name();
        return currentColorName.toLowerCase(Locale.US);
    }

    public String getStringForSize(SkitchViewState state){
        SkitchSize size = state.getCurrentSize();
        String sizeName = size.name();

        // Sizes get an ordinal suffix, so MEDIUM becomes medium_2. Any other size falls through to
        // its lowercased name.
        if(sizeName.equalsIgnoreCase(SkitchSize.SMALL.name())){
            sizeName = "small_1";
        }else if(sizeName.equalsIgnoreCase(SkitchSize.MEDIUM.name())){
            sizeName = "medium_2";
        }else if(sizeName.equalsIgnoreCase(SkitchSize.LARGE.name())){
            sizeName = "large_3";
        }else if(sizeName.equalsIgnoreCase(SkitchSize.XLARGE.name())){
            sizeName = "xlarge_4";
        }else if(sizeName.equalsIgnoreCase(SkitchSize.XXLARGE.name())){
            sizeName = "xxlarge_5";
        }else{
            //Fall-back
            sizeName = sizeName.toLowerCase(Locale.US);
        }
        return sizeName;
    }

    public String getStringForStamp(SkitchDomStamp stamp){
        String stampName = stamp.getStampName();
        // Known stamp identifiers map to short labels, so com.evernote.skitch.approved becomes
        // stamp_check. Unknown identifiers come back lowercased.
        if(stampName.equalsIgnoreCase("com.evernote.skitch.perfect")){
            stampName = "stamp_heart";
        }else if(stampName.equalsIgnoreCase("com.evernote.skitch.approved")){
            stampName = "stamp_check";
        }else if(stampName.equalsIgnoreCase("com.evernote.skitch.rejected")){
            stampName = "stamp_x";
        }else if(stampName.equalsIgnoreCase("com.evernote.skitch.question")){
            stampName = "stamp_question";
        }else if(stampName.equalsIgnoreCase("com.evernote.skitch.exclaim")){
            stampName = "stamp_bang";
        }else{
            stampName = stampName.toLowerCase(Locale.US);
        }
        return stampName;
    }

    public String getStringForTool(SkitchViewState state){
        SkitchToolType tool = state.getCurrentlySelectedTool();
        String toolName = tool.name();
        if(toolName.equalsIgnoreCase(SkitchToolType.PIXELATOR.name())){
            toolName = "pixel";
        }else if(toolName.equalsIgnoreCase(SkitchToolType.RECTANGLE.name())){
            toolName = "rect";
        }else if(toolName.equalsIgnoreCase(SkitchToolType.ROUND_RECT.name())){
            toolName = "round_rect";
        }else if(toolName.equalsIgnoreCase(SkitchToolType.CIRCLE.name())){
            // These labels differ from the enum names: CIRCLE reports ellipse, PEN reports marker
            // and MARKER reports highlighter.
            toolName = "ellipse";
        }else if(toolName.equalsIgnoreCase(SkitchToolType.PEN.name())){
            toolName = "marker";
        }else if(toolName.equalsIgnoreCase(SkitchToolType.MARKER.name())){
            toolName = "highlighter";
        }else if(toolName.equalsIgnoreCase(SkitchToolType.STAMP.name())){
            //Stamps get replaced by the Stamp Name
            SkitchDomStamp stamp = state.getCurrentStamp();
            toolName = getStringForStamp(stamp);
        }else{
            toolName = toolName.toLowerCase(Locale.US);
        }
        return toolName;
    }

    public String getStringForTextStyle(SkitchViewState state){
        SkitchDomText.TextStyle currentTextStyle = state.getCurrentTextStyle();
        String textStyleName = currentTextStyle.name();
        if(textStyleName.equalsIgnoreCase(SkitchDomText.TextStyle.BUBBLE_TEXT.name())){
            textStyleName = "bubble_text";
        }else if(textStyleName.equalsIgnoreCase(SkitchDomText.TextStyle.LABEL_TEXT.name()) ||
                textStyleName.equalsIgnoreCase(SkitchDomText.TextStyle.PARAGRAPH_TEXT.name())){
            //since we're simplifying the TextStyle for analytics...
            textStyleName = "plain_text";
        }else{
            //Fall-back
            textStyleName = textStyleName.toLowerCase(Locale.US);
        }
        return textStyleName;
    }

    /**
     * true gives summary_page and false gives no_summary_page.
     */
    public String getStringForSummaryPage(boolean status){
        return status ? "summary_page" : "no_summary_page";
    }

}

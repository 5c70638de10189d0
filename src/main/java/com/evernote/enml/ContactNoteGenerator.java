/*
 * Builds the markup for a contact-card note by loading a raw template resource and swapping each
 * HTML-comment placeholder in it for generated markup. generateENMLFromContactInfo drives
 * everything: it reads the template, fills the name, organisation, title and avatar, and fills the
 * email, phone, handle, address and profile sections through the construct helpers. It also fills
 * the attachments, and builds one free-text body from extra addresses, other URLs and the memo.
 * Every helper wraps each value in the shared container/content divs and a label block from
 * labelContentWithContextName, so all sections share one layout.
 */
package com.evernote.enml;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.android.edam.R;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

public class ContactNoteGenerator {

	/**
	 * Each field is nested as container header, content header, field markup, content footer,
	 * container footer, so the footers must be appended in that reverse order.
	 */
	public static final String ENContactFieldContainerHeader = "<div style=\"float: left; clear: left; min-width: 400px;overflow:hidden; _overflow:visible; zoom:1;\">";
	public static final String ENContactFieldContainerFooter = "</div>";
	
	public static final String ENContactFieldContentHeader = "<div style=\"margin: 0;padding: 0;text-align: left;overflow:hidden; _overflow:visible; zoom:1;margin-bottom:6px;\">";
	public static final String ENContactFieldContentFooter = "</div>";
	
	public static final String ENContactFieldLabelHeader = "<div style=\"float: left;margin: 0;padding: 0;width: 77px;text-align: left;\"><p style=\"margin:0;padding:0;\"><span style=\"-webkit-appearance: none;border: none;color: #aaaaaa;font-size: 14px;font-family: Helvetica;\">";
	public static final String ENContactFieldLabelFooter = "</span></p></div>";
		
	/**
	 * Markers in the template; String.replace swaps every occurrence of each one for generated
	 * markup.
	 */
	public static final String ENDisplayAsPlaceholder = "<!--x-evernote:display-as-->";
	public static final String ENOrgPlaceholder = "<!--x-evernote:contact-org-->";
	public static final String ENTitlePlaceholder = "<!--x-evernote:contact-title-->";
	public static final String ENNoteAvatarPlaceHolder = "<!--x-evernote:profile-image-->";
	
	public static final String ENWeibosPlaceholder = "<!--x-evernote:weibos-->";
	public static final String ENLinkedInPlaceholder = "<!--x-evernote:linkedin-->";
	public static final String ENFacebookPlaceholder = "<!--x-evernote:facebook-->";
	public static final String ENPlaceAddressPlaceholder = "<!--x-evernote:place-address-->";
	public static final String ENPhonesPlaceholder = "<!--x-evernote:phones-->";
	public static final String ENEmailsPlaceholder = "<!--x-evernote:emails-->";
	public static final String ENTwittersPlaceholder = "<!--x-evernote:twitters-->";
	public static final String ENNoteContentPlaceholder = "<!--x-evernote:note-body-->";
	
	public static final String ENNoteAttachmentsPlaceHolder = "<!--x-evernote:attachments-->";	
	
	
	/**
	 * Used as the label when a field has none; labelContentWithContextName lowercases it for the
	 * context name, so "Twitter" becomes "twitter".
	 */
	public final static String DEFAULT_LABEL_PHONE = "phone";
	public final static String DEFAULT_LABEL_FAX = "fax";
	public final static String DEFAULT_LABEL_MOBILE = "mobile";
	public final static String DEFAULT_LABEL_TWITTER = "Twitter";
	public final static String DEFAULT_LABEL_WEIBO = "Weibo";
	public final static String DEFAULT_LABEL_FACEBOOK = "Facebook";
	public final static String DEFAULT_LABEL_LINKEDIN = "LinkedIn";
	public final static String DEFAULT_LABEL_ADDRESS = "Address";
    public final static String DEFAULT_LABEL_EMAIL = "email";

	/**
	 * Phone takes two %s (label, value); address, email, Twitter, Weibo, LinkedIn and Facebook
	 * take three, which is why callers pass numberOfFields as 2 or 3.
	 */
	public static final String ENContactPhoneFormat = "<div style=\"x-evernote:phone; -evernote-editable:phone; word-wrap: break-word;\">%s<span style=\"x-evernote:value; color: #6f6f6f;\">%s</span></div>";
	public static final String ENContactAddressFormat = "<div style=\"x-evernote:address;-evernote-editable:address;\">%s<div style=\"x-evernote:value;\"><a href=\"%s\">%s</a></div></div>";
	public static final String ENContactEmailFormat = "<div style=\"x-evernote:email; -evernote-editable:email; word-wrap: break-word;\">%s<div style=\"x-evernote:value; color: #6f6f6f;\"><a href=\"mailto:%s\">%s</a></div></div>";

	public static final String ENContactTwitterFormat = "<div style=\"x-evernote:twitter; -evernote-editable:twitter; word-wrap: break-word;\">%s<div style=\"x-evernote:value; color: #6f6f6f;\"><a href=\"http://twitter.com/%s\">%s</a></div></div>";
	public static final String ENContactWeiboFormat = "<div style=\"x-evernote:weibo; -evernote-editable:weibo; word-wrap: break-word;\">%s<div style=\"x-evernote:value; color: #6f6f6f;\"><a href=\"http://www.weibo.com/%s\">%s</a></div></div>";
	public static final String ENContactLinkedInFormat = "<div style=\"x-evernote:linkedin;-evernote-editable:linkedin;word-wrap: break-word;\">%s<div style=\"x-evernote:value;\"><a href=\"%s\">%s</a></div></div>";
	public static final String ENContactFacebookFormat = "<div style=\"x-evernote:facebook;-evernote-editable:facebook;word-wrap: break-word;\">%s<div style=\"x-evernote:value;\"><a href=\"%s\">%s</a></div></div>";

	public static final String ENNoteEmptyAvatarPlaceholder = "<div style=\"width:130px; height; 130px; display:block;\">&nbsp;</div>"; 
	public static final String CONTACTNOTE_PROFILE_IMAGE_MIME_TYPE = "image/jpeg";
	public static final String CONTACTNOTE_CARD_IMAGE_MIME_TYPE = "image/jpeg";
	/**
	 * The doubled %% makes String.format emit a literal percent, giving "width: 93%" in the
	 * output; the two %s take the resource hash and the MIME type.
	 */
	public static final String ENStyleImageAttachment = "<div style=\"x-evernote:card-image;width: 500px; height:auto; padding: 20px; margin-bottom: 20px;\"><en-media style=\"width: 93%%;height:auto;margin-left: 3.5%%;\" hash=\"%s\" type=\"%s\"/></div>";

	public static String escapeHtml(String source) {
		return TextUtils.htmlEncode(source);
	}

	/**
	 * TextUtils.isEmpty is true only for null or zero length, so a whitespace-only string such as
	 * "  " counts as not blank here.
	 */
	public static boolean isBlank(String source) {
		return TextUtils.isEmpty(source);
	}

	/**
	 * Builds a maps query link, e.g. "12  Main\nSt" becomes "12 Main St", is URL-encoded to
	 * "12+Main+St", and is prefixed with the maps query URL before HTML escaping for use inside an
	 * href.
	 */
	public String encodedGoogleMapURLStringFromAddressString(String address) {
		String formattedAddress = address.replace("\n", " ");
		int length = formattedAddress.length();
		// Collapse runs of spaces until the length no longer changes
		while (length != (formattedAddress = formattedAddress.replace("  ", " ")).length()) {
			length = formattedAddress.length();
		}
		formattedAddress = String.format("%s%s", new Object[]{"http://maps.google.com/?q=", stringByEscapingForURLArgument(formattedAddress)});
		return escapeHtml(formattedAddress);

	}

	/**
	 * If the encoder throws, the argument is returned unencoded rather than failing the note.
	 */
	public String stringByEscapingForURLArgument(String URLArgument) {
		String encoded = URLArgument;
		try {
			encoded = URLEncoder.encode(URLArgument, "UTF-8");
		} catch (UnsupportedEncodingException exception) {
		}
		return encoded;
	}

	/**
	 * The visible text is the HTML-escaped address, while the href is the separately built maps
	 * link made from the raw address.
	 */
	public String constructAddressSection(String address) {
		String returnString = "";

		String sanitizedAddress = escapeHtml(address);
		String encodedURLString = encodedGoogleMapURLStringFromAddressString(address);
		String displayLabel = labelContentWithContextName("Address");

		// The format literal inlines the container header, content header and address format, so
		// its three %s are label markup, link URL and escaped address.
		returnString = String.format("<div style=\"float: left; clear: left; min-width: 400px;overflow:hidden; _overflow:visible; zoom:1;\"><div style=\"margin: 0;padding: 0;text-align: left;overflow:hidden; _overflow:visible; zoom:1;margin-bottom:6px;\"><div style=\"x-evernote:address;-evernote-editable:address;\">%s<div style=\"x-evernote:value;\"><a href=\"%s\">%s</a></div></div></div></div>", new Object[]{displayLabel, encodedURLString, sanitizedAddress});

		return returnString;
	}

	/**
	 * Returns an empty string for a null list; otherwise emits one wrapped block per field,
	 * escaping both label and value before formatting.
	 */
	public String constructMultipleFieldsSection(ArrayList<ContactNoteField> fieldsArray, String format, int numberOfFields, String defaultLabel) {
		StringBuilder returnString = new StringBuilder();

		if (null != fieldsArray) {

			for (ContactNoteField field : fieldsArray) {

				String sanitizedValue = escapeHtml(field.text);
				String value = field.label;

				if (isBlank(value)) {
					// Default value when user doesn't specify Label for the field (MobilePhone, Email, Twitter, ...)
					value = defaultLabel;
				}
				String sanitizedTopic = escapeHtml(value);

				returnString.append(ENContactFieldContainerHeader);
				returnString.append(ENContactFieldContentHeader);

				// Two-argument formats get label and value; any other count gets the value twice,
				// once for the link target (such as mailto:) and once for its visible text.
				if (numberOfFields == 2) {
					returnString.append(String.format(format, labelContentWithContextName(sanitizedTopic), sanitizedValue));
				} else {
					returnString.append(String.format(format, labelContentWithContextName(sanitizedTopic), sanitizedValue, sanitizedValue));
				}

				returnString.append(ENContactFieldContentFooter);
				returnString.append(ENContactFieldContainerFooter);
			}
		}
		return returnString.toString();
	}

	/**
	 * Turns plain strings, such as handles, into fields with no label, so every entry shows
	 * defaultLabel. For example ["ann", "", "bob"] yields two blocks labelled Twitter. A null or
	 * empty list or a blank default label gives "".
	 */
	public String constructMultipleStringFieldsSection(ArrayList<String> fieldsArray, String format, int numberOfFields, String defaultLabel) {
		String returnString = "";

		if (null == fieldsArray || fieldsArray.size() == 0 || isBlank(defaultLabel)) {
			return returnString;
		}

		ArrayList<ContactNoteField> fieldsList = new ArrayList<ContactNoteField>();

		for (String value : fieldsArray) {

			if (isBlank(value)) {
				continue;
			}

			ContactNoteField newField = new ContactNoteField();
			newField.text = value;
			fieldsList.add(newField);
		}

		returnString = constructMultipleFieldsSection(fieldsList, format, numberOfFields, defaultLabel);

		return returnString;
	}

	/**
	 * Fills the three-argument profile format with label markup, the escaped URL as href and the
	 * fixed text "View Profile". It then wraps the result in the same container and content divs
	 * as the other sections.
	 */
	public String constructSNSProfileSection(String URLString, String format, String serviceName) {
		String returnString = "";

		String sanitizedURLString = escapeHtml(URLString);
		String displayLink = labelContentWithContextName(serviceName);
        String displayTitle = "View Profile";

        returnString = String.format("<div style=\"float: left; clear: left; min-width: 400px;overflow:hidden; _overflow:visible; zoom:1;\"><div style=\"margin: 0;padding: 0;text-align: left;overflow:hidden; _overflow:visible; zoom:1;margin-bottom:6px;\">%s</div></div>", String.format(format, displayLink, sanitizedURLString,displayTitle));
		return returnString;

	}

	/**
	 * Throws FileNotFoundException when the template cannot be read or is empty. Otherwise it
	 * returns the template with its placeholders filled; the order of replacements does not matter
	 * because each targets a distinct marker.
	 */
	public String generateENMLFromContactInfo(Context context, ContactNoteInfo contactNote) throws FileNotFoundException {

		String name = contactNote.fullName;
		ArrayList<ContactNoteField> emailsArray = contactNote.emailFields;
		ArrayList<ContactNoteField> phonesArray = contactNote.phoneFields;
		ArrayList<String> twittersArray = contactNote.twitterHandles;
		ArrayList<String> weibosArray = contactNote.weiboHandles;
		ArrayList<ContactNoteField> addressesArray = contactNote.addresses;
		ArrayList<ContactNoteField> otherURLsArray = contactNote.otherURLs;

		StringBuilder returnString = new StringBuilder();

		String note = null;

		try {
			InputStream in = context.getResources().openRawResource(R.raw.edam_contact_note_template);
			if (in != null) {
				try {
					// The \A delimiter matches only at the start of input, so next() returns the
					// whole template as one token.
					Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
					note = s.next();
					if (isBlank(note)) {
						note = null;
					}
				} catch (Exception e) {
					note = null;
				} finally {
					in.close();
				}
			}
		} catch (Exception ex) {
}                     

		if (isBlank(note)) {
			throw new FileNotFoundException();
		}

		if (!isBlank(name)) {
			note = note.replace(ENDisplayAsPlaceholder, ContactNoteGenerator.escapeHtml(name));
		}

		note = note.replace(ENEmailsPlaceholder, constructMultipleFieldsSection(emailsArray, ENContactEmailFormat, 3, DEFAULT_LABEL_EMAIL));

		note = note.replace(ENPhonesPlaceholder, constructMultipleFieldsSection(phonesArray, ENContactPhoneFormat, 2, DEFAULT_LABEL_PHONE));

		note = note.replace(ENTwittersPlaceholder, constructMultipleStringFieldsSection(twittersArray, ENContactTwitterFormat, 3, DEFAULT_LABEL_TWITTER));

		note = note.replace(ENWeibosPlaceholder, constructMultipleStringFieldsSection(weibosArray, ENContactWeiboFormat, 3, DEFAULT_LABEL_WEIBO));

		// valueCount counts only non-blank addresses, so a blank first entry does not use up the
		// address section.
		if (addressesArray != null) {
			int valueCount = 0;
			for (ContactNoteField field : addressesArray) {
				String addressValue = field.text;
				if (isBlank(addressValue)) {
					continue;
				}
				// The first address goes into the address section, the rest into the note body
				if (valueCount == 0) {
					note = note.replace(ENPlaceAddressPlaceholder, constructAddressSection(addressValue));
				} else {
					// Extra addresses start the free-text body, one per line; newlines become <br
					// /> at the end.
					returnString.append(escapeHtml(addressValue.trim()) + "\n");
				}
				valueCount++;
			}
		}

		String linkedInProfileURL = contactNote.linkedInProfileURL;
		if (!isBlank(linkedInProfileURL)) {
			note = note.replace(ENLinkedInPlaceholder, constructSNSProfileSection(linkedInProfileURL, ENContactLinkedInFormat, DEFAULT_LABEL_LINKEDIN));
		}

		String facebookProfileURL = contactNote.facebookProfileURL;
		if (!isBlank(facebookProfileURL)) {
			note = note.replace(ENFacebookPlaceholder, constructSNSProfileSection(facebookProfileURL, ENContactFacebookFormat, DEFAULT_LABEL_FACEBOOK));

		}

		String avatarHash = contactNote.avatarImageHash;
		// With no avatar hash, a fixed empty block keeps the avatar area's space instead of
		// leaving the placeholder.
		String profileImageNote = !isBlank(avatarHash) ? profileImageStringFromImageHash(avatarHash, CONTACTNOTE_PROFILE_IMAGE_MIME_TYPE) : ENNoteEmptyAvatarPlaceholder;
		note = note.replace(ENNoteAvatarPlaceHolder, profileImageNote);

		// Company/ Organization
		String companyName = contactNote.company;
		if (!isBlank(companyName)) {
            note = note.replace(ENOrgPlaceholder, ContactNoteGenerator.escapeHtml(companyName));
        }else
        {            
            // Blank organisation or title becomes a non-breaking space.
            note = note.replace(ENOrgPlaceholder,"&nbsp;");
        }

		// Title
		String title = contactNote.jobTitle;
		if (!isBlank(title)) {
            note = note.replace(ENTitlePlaceholder, ContactNoteGenerator.escapeHtml(title));
		}else
        {
            note = note.replace(ENTitlePlaceholder,"&nbsp;");
        }

		StringBuilder attachmentSection = new StringBuilder();
		if (contactNote.resourceHashes != null && contactNote.resourceHashes.size() > 0) {

			for (String hash : contactNote.resourceHashes) {

				if (isBlank(hash)) {
					continue;
				}

				String imageTag = String.format(ENStyleImageAttachment, new Object[]{hash, CONTACTNOTE_CARD_IMAGE_MIME_TYPE});
				attachmentSection.append(imageTag);
			}
		}

		// Always replaced, with an empty string when there are no non-blank hashes.
		note = note.replace(ENNoteAttachmentsPlaceHolder, attachmentSection.toString());

		if (otherURLsArray != null) {

			// A newline here plus the trailing newline of the last address leaves a blank line
			// between addresses and URLs.
			if (returnString.length() > 0) {
				returnString.append("\n");
			}
			for (ContactNoteField field : otherURLsArray) {
				String urlLink = field.text;
				if (isBlank(urlLink)) {
					continue;
				}
				returnString.append(escapeHtml(urlLink.trim()) + "\n");
			}
		}

		String memo = contactNote.memo;
		if (!isBlank(memo)) {
			// The body parts are joined so that, e.g. with address "1 A St", URL "x.com" and memo
			// "hi", the body becomes "1 A St\n\nx.com\n\n----\n\nhi".
			if (returnString.length() > 0) {
				returnString.append("\n----\n\n");
			}
			returnString.append(escapeHtml(memo.trim()));
		}

		// Trimming drops leading and trailing newlines before each remaining newline becomes <br
		// />, so the body never starts or ends with a break.
		note = note.replace(ENNoteContentPlaceholder, returnString.toString().trim().replace("\n", "<br />"));
		return note;
	}

	/**
	 * A null label becomes "". For "Mobile" the context name is "mobile" and the visible text
	 * stays "Mobile", wrapped in the grey label header and footer.
	 */
	public String labelContentWithContextName(String label) {

		if (label == null) {
			label = "";
		}
		return String.format("%s<span style=\"x-evernote:context;-evernote-context-name:%s\">%s</span>%s", new Object[]{ENContactFieldLabelHeader, label.toLowerCase(), label, ENContactFieldLabelFooter});

	}

	/**
	 * A null hash or type gives the empty avatar block; otherwise it returns one en-media tag with
	 * fixed 80px rounded, shadowed styling.
	 */
	public String profileImageStringFromImageHash(String imageHash, String dataType) {

		if (imageHash != null && dataType != null) {
			StringBuilder returnString = new StringBuilder();
			String style = "width:80px;height:80px;-webkit-border-radius:3px;-moz-border-radius:3px;border-radius: 3px;box-shadow:0 1px 3px rgba(0,0,0,.6);margin-left:10px;";
			return returnString.append(String.format("<en-media style=\"%s\" hash=\"%s\" type=\"%s\" />", new Object[]{style, imageHash, dataType})).toString();
		}

		return ENNoteEmptyAvatarPlaceholder;
	}
}

package com.evernote.enml;

import com.evernote.edam.type.Resource;
import com.evernote.recognitionIndex.Highlight;
import com.evernote.recognitionIndex.RecoIndexUtilities;

import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks resources up by the lowercase hex of their body hash, the same form DefaultENMLTagWriter
 * lowercases incoming hashes to.
 */
public class EDAMResourceAdapter extends Object implements ResourceAdapter {

	public final String resourcePath;
	public final Map<String, Resource> resourceMap = new HashMap<String, Resource>();

	public EDAMResourceAdapter(String resourcePath, List<Resource> resources) {
		this.resourcePath = resourcePath;
		if (resources != null) {
			for (Resource resource : resources) {
				// A later resource with the same body hash replaces the earlier one. A resource
				// without data throws NullPointerException.
				resourceMap.put(bytesToHex(resource.getData().getBodyHash()), resource);
			}
		}
	}

	public static String bytesToHex(byte[] array) {
		return bytesToHex(array, false);
	}

	/**
	 * Two lowercase hex digits per byte, zero-padded: {0x0a, 0xff} gives "0aff", or "0a ff " with
	 * spacing.
	 */
	public static String bytesToHex(byte[] array, boolean addspacing) {
		StringBuilder builder = new StringBuilder();
		for (byte data : array) {
			int value = (int) data & 0xff;
			if (value < 16) {
				builder.append('0');
			}
			String hex = Integer.toHexString(value);
			builder.append(hex);
			if (addspacing) {
				builder.append(' ');
			}
		}
		return builder.toString();
	}

	public static final String[] SIZES = {"kb", "mb", "gb"};
	/**
	 * Returns the file size in human readable format.
	 *
	 * @param size The size in bytes of the file.
	 * @return A String for the given size of the file.
	 */
	public static final String getFileSize(long size) {
		double result = (double) size;
		// 1536 gives "1.50 kb" and 3,221,225,472 gives "3.00 gb". Past the gb range the value
		// stays in gb, so 2^41 bytes gives "2,048.00 gb". Separators follow the default locale.
		if (result < 1024) {
			return size + " bytes";
		} else {
			Formatter formatter = new Formatter();
			try {
				double nextResult = 1024d;
				for (int index = 0; index < SIZES.length; index++) {
					nextResult *= 1024;
					if (result < nextResult) {
						return formatter.format("%,.2f %s", result / (nextResult / 1024), SIZES[index]).toString();
					}
				}
				return formatter.format("%,.2f %s", result / (nextResult / 1024), SIZES[SIZES.length - 1]).toString();
			} finally {
				formatter.close();
			}
		}
	}

	/**
	 * @return the resourcePath
	 */
	public String getResourcePath() {
		return resourcePath;
	}

	@Override
	public boolean hasResourceThumbnail(String hash) {
		// Always false, so videos rendered through this adapter always use the attachment layout.
		return false;
	}

	@Override
	public String getResourceThumbnailURI(String hash, Area maxThumbnailSize) {
		return null;
	}

	/**
	 * Constructs a resource URI from a passed array of keywords that will be translated to query parameters
	 * and the hash.
	 *
	 * @param hash     A String representing the hash of a resource, in lower case. If the hash is not recognized
	 *                 to be the part of the resource the implementation may choose to return null.
	 * @param keywords A String array of keywords that will be used by the resource in some manner.
	 * @return A non-null URL from which the resource is accessible to the device. Or null if the hash is not
	 *         recognized.
	 */
	@Override
	public String getResourceURI(String hash, List<String> keywords, Area imageAreaSize) {
		// An unknown hash gives null. With path "/res/", guid g, filename x.png, keywords [cat]
		// and a 10x20 area the result is /res/g/x.png?keywords=cat&width=10&height=20.
		Resource resource = resourceMap.get(hash);
		if (resource == null) {
			return null;
		}

		StringBuilder query = new StringBuilder();
		if (keywords != null) {
			if (keywords.size() > 0) {
				query.append("keywords=");
				boolean first = true;
				for (String word : keywords) {
					if (!first) {
						query.append('+');
					} else {
						first = false;
					}
					query.append(ENMLExtras.urlEncode(word));
				}
			}
		}

		if (imageAreaSize != null) {
			if (query.length() > 0) query.append('&');
			query.append("width=");
			query.append(imageAreaSize.width);
			query.append("&height=");
			query.append(imageAreaSize.height);
		}

		String name = getFilename(hash);
		return getResourcePath() + resource.getGuid() + (name != null ? "/" + name : "")
				+ (query.length() > 0 ? "?" + query.toString() : "");
	}
	public String getFilename(Resource resource) {
		String filename;
		if (resource.getAttributes() != null) {
			filename = resource.getAttributes().getFileName();
			// Check if the name has any path piece to mangle.
			if (filename != null) {
				int index = filename.indexOf('.');
				if (index > 0) {
					index = filename.lastIndexOf('/');
					if (index > 0 && index < filename.length()) {
						filename = filename.substring(index);
					}
				}
			}
		} else {
			// Without attributes the mime becomes the name, so "image/png" gives "image.png".
			// Attributes without a filename give null.
			filename = resource.getMime().replace('/', '.');
		}
		return filename;
	}

	/**
	 * Gets the file size that represents the resource definition.
	 *
	 * @param hash The hash value for the resource.
	 * @return The size of the resource in a displayable format.
	 */
	@Override
	public String getFileSize(String hash) {
		Resource resource = resourceMap.get(hash);
		if (resource != null && resource.getData() != null) {
			return getFileSize(resource.getData().getSize());
		} else {
			// Unknown hashes and resources without data both report "0 bytes".
			return "0 bytes";
		}
	}

	@Override
	public String getIconClass(String mime) {
		return null;
	}

	@Override
	public String getFilename(String hash) {
		Resource resource = resourceMap.get(hash);
		return (resource == null) ? null : getFilename(resource);
	}

	@Override
	public Area getImageResourceArea(String hash) {
		Resource resource = resourceMap.get(hash);
		return resource != null ? getImageResourceArea(resource) : null;
	}

	public Area getImageResourceArea(Resource resource) {
		return new Area(resource.getWidth(), resource.getHeight());
	}

	@Override
	public Collection<Highlight> getResourceHighlights(String hash, List<String> keywords) {
		Resource resource = resourceMap.get(hash);
		if(resource != null && resource.getRecognition() != null){
			// Keywords must be non-null here. Null is returned when the resource or its
			// recognition data is missing.
			return RecoIndexUtilities.getMatchingRegion(resource.getRecognition().getBody(),
					keywords.toArray(new String[keywords.size()]), 10);
		}
		return null;
	}
}

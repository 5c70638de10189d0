package com.evernote.enml;

import com.evernote.recognitionIndex.Highlight;

import java.util.Collection;
import java.util.List;

/**
 * Class used to provide resource URIs
 */
public interface ResourceAdapter {

  /**
   * Returns the image resource's area.
   * @param resourceHash hexa of resource hash
   * @return resource area.
   */
  Area getImageResourceArea(String resourceHash);

  /**
   * create URI for given resource using given parameters if it is an image resource.
   * @param resourceHash hexa of resource hash
   * @param resourceParams search terms(keywords)
   * @param maxArea maximum area to show
   * @return uri for resource with applied search terms and sizes.
   */
  String getResourceURI(String resourceHash, List<String> resourceParams, Area maxArea);

  /**
   * Create URI for thumbnail resource by given hash and area.
   * @param resourceHash hexa of resource hash
   * @param area maxArea to show
   * @return uri for thumbnail resource.
   */
  String getResourceThumbnailURI(String resourceHash, Area area);

  /**
   * Test existing of thumbnail by given hash.
   * @param resourceHash hexa of resource hash
   * @return true if thumbnail is exists.
   */
  boolean hasResourceThumbnail(String resourceHash);

  /**
   * Get icon class name for given mime
   * @param mime mime type
   * @return icon class name.
   */
  String getIconClass(String mime);

  /**
   * Get list of highlights for given resource by hash and search terms.
   * @param resourceHash hexa of resource hash
   * @param resourceParams search terms(keywords)
   * @return list of highlights.
   */
  Collection<Highlight> getResourceHighlights(String resourceHash, List<String> resourceParams);

  /**
   * Return the filename attribute from the resouce hash
   * @param hash  resource hash
   * @return resource filename 
   */
  String getFilename(String hash);

  /**
   * return file size attribute from resource hash
   * @param hash resource hash
   * @return file size for resource
   */
  String getFileSize(String hash);
}

/*
 * Parses the given document body into a SelectionState on construction; lastRefreshed starts at
 * -1, expiresAt at 0 and isValid false.
 */
package dev.prilaria.tv.content.youtube;

public final class StreamToken
{
 public long expiresAt;
 public boolean isValid;
 public long lastRefreshed;
 public SelectionState token;

 public StreamToken(final String docBody)
 {
  this.token = YouTubeResponseParser.INSTANCE.parseAccountList(docBody);
  this.lastRefreshed = -1L;
 }
}

/*
 * Maps a card code to a new card instance; any unlisted code returns null.
 */
package card;

public final class CardFactory {

  public static final Card create(int cardCode) {
    switch (cardCode) {
      case 40065:
        return new BannerCard();
      case 40032:
        return new AppRatingCard();
      case 4002:
        return new AppListCard();
      default:
        return null;
    }
  }
}

/*
 * Callback that is told each time an ad is clicked.
 */
package unnamed;

public interface AdClickListener {
  void onAdClicked();
}

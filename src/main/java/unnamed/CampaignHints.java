/*
 * Two two-line Russian messages, one suggesting the next campaign, one suggesting a replay.
 */
package unnamed;

public interface CampaignHints {
	String[] continueHints = new String[]{"Можешь продолжить", "следующей кампанией."};
	String[] retryHints = new String[]{"Попробуй эту кампанию", "сыграть снова."};
}

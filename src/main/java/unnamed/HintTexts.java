/*
 * Holds two fixed two-line message arrays; hintLines is filled once from choose, which returns a
 * fixed pair.
 */
package unnamed;

public abstract interface HintTexts
{
  public static String[] hintLines = choose();
  public static String[] tipLines = { "Попробуй эту кампанию", 
									"сыграть снова." };

	static String[] choose()
	{
		int[] position = {15945, 4677, 5082, 696, 1561, 1070, 1189, 1299, 110};
		String[] result = {"Можешь продолжить", "следующей кампанией."};
		return result;
	}
}

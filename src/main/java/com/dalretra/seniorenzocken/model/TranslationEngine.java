/*
 * Replaces words and phrases in a text with their values from
 * GlobalScope.englishEmojiAllDictionary. outputTranslatedTextFromOriginalText clears the instance
 * lists, collects phrase keys found in the text, then single-word keys, and drops words already
 * covered by a phrase. It then replaces each remaining entry at its first whole-word match,
 * copying a leading capital onto the translation. The two punctuation cleaners feed the search:
 * one records an offset back into the original text and the other records which tokens it changed.
 * Each translated pair is also written to the encountered-words set in GlobalScope.preferences.
 */
package com.dalretra.seniorenzocken.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationEngine {

    private Context context;
    /**
     * Phrases found in the current text, in their original case;
     * removeExtrasFromWordListBasedOnPhraseList reads it to drop their single words.
     */
    private Vector translatablePhraseList;
    /**
     * Everything to replace in the current text: found phrases first, then single tokens in text
     * order.
     */
    private Vector translatableWordList;
    /**
     * Maps a token as written to its form after punctuation was stripped, such as "(pizza" to
     * "pizza", so the replacement targets the cleaned word.
     */
    private Hashtable cleanedUpWordList;
    /**
     * Set when any token had characters stripped since findAndPoplateTranslatableWordsFromText
     * last reset it; this class only writes it.
     */
    public boolean isWordCleanedUp;
    /**
     * Characters stripped from the front by the last cleanTextOfPunctionCharactersAtBegAndEnd
     * call; the phrase search adds it to an index in the cleaned text to reach the same place in
     * the original.
     */
    public int beginTrackerForPhraseTesting;


    public TranslationEngine(Context c) {
        context = c;
        translatablePhraseList = new Vector();
        translatableWordList = new Vector();
        cleanedUpWordList = new Hashtable();
    }


    /**
     * Returns a number or a listed emoticon or punctuation token unchanged. Otherwise it strips
     * leading and then trailing characters from the set below, which here includes digits. For
     * example, "(Hello world!)" becomes "Hello world" with an offset of 1, while "3.5" parses as a
     * float and comes back as is.
     */
    String cleanTextOfPunctionCharactersAtBegAndEnd(String textToClean) {
        // Reset first so the number and emoticon paths leave an offset of 0, not the previous
        // call's count.
        beginTrackerForPhraseTesting = 0;
        int wordTesterCount = 0;
        boolean isANumber = false;
        boolean isAnEmoticon = false;
        try {
            Float.parseFloat(textToClean);
            isANumber  = true;
        }catch (NumberFormatException nfe){

        }
        String[] emoticons = new String[] { ":)", ":-)", "(:", "(-:", ":(", ":-(", ")-:", "):", ";)", ";-)", "(-;", "(;", ":/", ":-/", "/:", "/-:", ":*",
                ":O", "O:", ":0", "0:", "=)", "(=", "O:)", "(:O", ":o", "o:",
                "...", "......", "'", "`", "..", ",..", "....", ".....", ".......", "........", ".", ",", "$", "",
                "?", "!", "&", "(", ")", "[", "]", "{", "}", "<", ">", ":", ";", "()", "{}", "<>"};
        for (String string: emoticons) {
            if (string.equals(textToClean)){
                isAnEmoticon = true;
                break;
            }
        }
        if (isANumber || isAnEmoticon) {
            return textToClean;
        }
        String stringToCheck = "";
        String setOfPunctualCharacters = ".,!?:;\"\'()<>-_+=*#1234567890";
        stringToCheck = textToClean;
        // Text made entirely of these characters, such as "#1", is trimmed to empty.
        while( !stringToCheck.isEmpty() && setOfPunctualCharacters.indexOf(stringToCheck.substring(0,1)) != -1) {
            //now need to move down the list until we have a character follwed by stuff
            stringToCheck = stringToCheck.substring(1);
            wordTesterCount++;
        }
        // Only the leading count is kept, since trailing characters removed next do not move where
        // the text starts.
        beginTrackerForPhraseTesting = wordTesterCount;
        while( !stringToCheck.isEmpty() && setOfPunctualCharacters.indexOf(stringToCheck.substring(stringToCheck.length()- 1)) != -1) {
            //now need to move down the list until we have a character follwed by stuff
            stringToCheck = stringToCheck.substring(0, stringToCheck.length() - 1);

        }
        Log.d(TranslationEngine.class.getName(), "formatted Text : " + stringToCheck);
        return stringToCheck;
    }

    /**
     * Strips punctuation from both ends of one token but keeps at least one character, and unlike
     * the other cleaner keeps digits. For example, "hello!" becomes "hello" and is recorded in
     * cleanedUpWordList under "hello!"; a token needing no stripping is returned without being
     * recorded.
     */
    public String cleanWordOfPuncationCharacters(String stringToOperateOn) {
        boolean isAnEmoticon = false;
        String[] emoticons = new String[] { ":)", ":-)", "(:", "(-:", ":(", ":-(", ")-:", "):", ";)", ";-)", "(-;", "(;", ":/", ":-/", "/:", "/-:", ":*",
                ":O", "O:", ":0", "0:", "=)", "(=", "O:)", "(:O", ":o", "o:",
                "...", "......", "'", "`", "..", ",..", "....", ".....", ".......", "........", ".", ",", "$", "",
                "?", "!", "&", "(", ")", "[", "]", "{", "}", "<", ">", ":", ";", "()", "{}", "<>"};
        for (String string: emoticons) {
            if (string.equals(stringToOperateOn)){
                isAnEmoticon = true;
                break;
            }
        }
        // The empty check must come before substring(0,1) below, which would throw on an empty
        // string.
        if (isAnEmoticon || (stringToOperateOn.equals(""))) {
            return stringToOperateOn;
        }
        String stringToCheck = "";
        int wordTesterCount = 0;
        String setOfPunctualCharacters = ".,!?:;\"\'()<>-_+=*#";
        stringToCheck = stringToOperateOn;
        // The length guard stops at one character, so "!!!" ends as "!" rather than empty.
        while( setOfPunctualCharacters.indexOf(stringToCheck.substring(0,1)) != -1 && stringToCheck.length() > 1) {
            //now need to move down the list until we have a character follwed by stuff
            stringToCheck = stringToCheck.substring(1);
            wordTesterCount++;
        }
        while( setOfPunctualCharacters.indexOf(stringToCheck.substring(stringToCheck.length()- 1)) != -1 && stringToCheck.length() > 1) {
            //now need to move down the list until we have a character follwed by stuff
            stringToCheck = stringToCheck.substring(0, stringToCheck.length() - 1);
            wordTesterCount++;
        }
        Log.d(TranslationEngine.class.getName(), "Now the word looks like " + stringToCheck);
        if (wordTesterCount > 0 ) {
            isWordCleanedUp = true;
            cleanedUpWordList.put(stringToOperateOn, stringToCheck);
        }
        return stringToCheck;
    }


    /**
     * Compares every pair and removes the shorter one when it occurs inside the longer, so ["high
     * five", "high", "five"] gives ["high five"]. Containment is tested against the untouched
     * input, so a phrase already removed still removes shorter ones inside it. Of two equal
     * phrases the earlier is removed, leaving one copy.
     */
    Vector compareInsidePhrasesToRemoveDuplicates(Vector listOfPhrases) {
        Vector modifiedList = new Vector(listOfPhrases);
        for (int firstLooper = 0; firstLooper< listOfPhrases.size(); firstLooper++) {
            String firstCompareString = (String) listOfPhrases.get(firstLooper); //incoming value
            for (int secondLooper = 1 + firstLooper; secondLooper< listOfPhrases.size(); secondLooper++) {
                String secondCompareString = (String) listOfPhrases.get(secondLooper); //incoming value
                String longerString = firstCompareString;
                String smallerString = secondCompareString;
                if (longerString.length() <= secondCompareString.length()) {
                    longerString = secondCompareString;
                    smallerString = firstCompareString;
                }
                if (longerString.indexOf(smallerString) != -1) {
                    modifiedList.remove(smallerString);
                }
            }
        }
        return new Vector(modifiedList);
    }

    /**
     * Splits the text at spaces, newlines and !?., then keeps each token whose cleaned, lowercased
     * form appears in a key of the same length. Together those two tests mean an exact match, so
     * "high" matches the key "high" but not "high five". The original token is stored, and its
     * cleaned form is found later through cleanedUpWordList.
     */
    void findAndPoplateTranslatableWordsFromText(String processorText) {
        isWordCleanedUp = false;
        ArrayList words = new ArrayList();
        Pattern pattern = Pattern.compile("[^!?., \n]+");
        Matcher matcher = pattern.matcher(processorText);

        while (matcher.find()) {
            // Get the matching string
            words.add(matcher.group());

        }
        Set dictionaryKeySet = GlobalScope.englishEmojiAllDictionary.keySet();
        ArrayList wordList = new ArrayList(words);
        for (String iteratedPhrase : (ArrayList<String>)wordList){
            String tempLookUpWord = cleanWordOfPuncationCharacters(iteratedPhrase);
            for (String iteratedKey: (Set<String>) dictionaryKeySet){
                if(iteratedKey.indexOf(tempLookUpWord.toLowerCase()) != -1) {
                    //second check to see if the phrase is exact (high,  and
                    //high five would break otherwise)
                    if (tempLookUpWord.length() == iteratedKey.length()) {
                        translatableWordList.add(iteratedPhrase); //original word, unmodified
                        break;
                    } else if (iteratedPhrase.length() == iteratedKey.length())  {
                    }
                }
            }
        }



    }

    /**
     * A key counts when it occurs as a substring, each of its space-separated words is a whole
     * word of the cleaned text, and the slice of the original text at the mapped position equals
     * it ignoring case. Found phrases go to both lists.
     */
    void findAndPopulateTranslatablePhrasesFromText(String processorText){
        Set dictionaryKeySet = GlobalScope.englishEmojiPhrasesDictionary.keySet();
        //first we need to clean the string of garbage characters in the begginng and end
        String tempString = cleanTextOfPunctionCharactersAtBegAndEnd(processorText).toLowerCase();
        // Each replacement swaps one character for a space, so positions in tempString still line
        // up with the original once beginTrackerForPhraseTesting is added.
        tempString = tempString.replace(",", " ");
        tempString = tempString.replace(".", " ");
        tempString = tempString.replace("?", " ");
        tempString = tempString.replace(":", " ");
        tempString = tempString.replace(";", " ");
        Vector translatablePhrases = new Vector();
        for (String iteratedKey: (Set<String>)dictionaryKeySet) {
            int comparisonWordIndex = tempString.indexOf(iteratedKey);
            if (comparisonWordIndex == -1) {
                continue;
            }
            String[] wordsToBrokenDown = tempString.split(" ");
            String[] keyWords = iteratedKey.split( " ");
            //try to make it an arraylist so that we can
            //use contains
            boolean isContained = true;
            for (String key : keyWords) {
                if (!(new ArrayList(Arrays.asList(wordsToBrokenDown)).contains(key))){
                    isContained = false;
                    break;
                }
            }
            if (isContained) {

                int indexOfSubStrb4Cut = tempString.indexOf(iteratedKey) + beginTrackerForPhraseTesting;
                int lengthOfKey = iteratedKey.length();
                // The phrase is taken from the original text so its case is kept for the later
                // capitalisation check. Words joined by punctuation there are not the phrase.
                String strToAdd = processorText.substring(indexOfSubStrb4Cut,indexOfSubStrb4Cut+lengthOfKey);
                if (strToAdd.equalsIgnoreCase(iteratedKey)) {
                    translatablePhrases.add(strToAdd);
                }
            }
        }
        //drop phrases that are contained in other phrases
        Vector modifiedListOfPhrases = compareInsidePhrasesToRemoveDuplicates(translatablePhrases);
        // Phrases are listed before findAndPoplateTranslatableWordsFromText adds single words, so
        // they are replaced first.
        translatableWordList.addAll(modifiedListOfPhrases);
        translatablePhraseList.addAll(modifiedListOfPhrases);

    }

    /**
     * Returns "" for null and uppercases only the first character, leaving the rest as given:
     * "hello" gives "Hello", "hELLO" gives "HELLO", and "x" gives "X".
     */
    public String getCapitalizedString(String stringToCapitalize) {
        if(stringToCapitalize == null) {
            return "";
        }
        if(stringToCapitalize.length() <= 1) {
            return stringToCapitalize.toUpperCase();
        }
        return stringToCapitalize.substring(0, 1).toUpperCase() + stringToCapitalize.substring(1);
    }
    /**
     * True when uppercasing the first character changes nothing, so "Pizza" and "(pizza" both
     * count as capitalised while "pizza" does not.
     */
    public boolean isWordCapitalized(String str) {
        if (str.length() < 0) {
            return false;
        }
        String comparisonString = getCapitalizedString(str);
        return str.equals(comparisonString);
    }

    /**
     * With the single token "Pizza", the value stored for "pizza" is looked up, given a capital
     * first letter, and put in place of "Pizza"; if no entry is found, the text comes back
     * unchanged.
     */
    public String outputTranslatedTextFromOriginalText(String processorText) {
        translatableWordList.clear();
        translatablePhraseList.clear();
        cleanedUpWordList.clear();
        // Phrases must be found before words and before removeExtrasFromWordListBasedOnPhraseList,
        // which uses the phrase list to drop words that belong to a phrase.
        findAndPopulateTranslatablePhrasesFromText(processorText);
        findAndPoplateTranslatableWordsFromText(processorText);
        removeExtrasFromWordListBasedOnPhraseList();
        Log.d(TranslationEngine.class.getName(), "words " + translatableWordList.toString());
        Log.d(TranslationEngine.class.getName(), "Done");
        int index = 0;
        if (translatableWordList.size() == 0) {
            Log.d(TranslationEngine.class.getName(), "Nothing to translate");
            return processorText;
        }
        String completelyModifiedText = processorText;
        //smartly keeping the original for us to check agaist
        for (int i = 0; i < translatableWordList.size(); i++) {
            String iteratedWord = (String) translatableWordList.get(i);
            boolean capitaliedWordAsInputText =  isWordCapitalized(iteratedWord);
            String lookUpWord = iteratedWord;
            // A token such as "(pizza" is replaced through its cleaned form "pizza", so the
            // bracket stays in the output.
            if(cleanedUpWordList.containsKey(iteratedWord)) {
                lookUpWord = (String) cleanedUpWordList.get(iteratedWord);
            }
            // The merged dictionary also holds the phrase entries that
            // ReadTxt.makeOfficeDictionary copies in, so phrase entries resolve here too.
            String translatedWord = (String) GlobalScope.englishEmojiAllDictionary.get(lookUpWord.toLowerCase());
            //check if it is capitalized, if so capitalize
            Log.e("WI", lookUpWord + " -> "+ translatedWord);
            if (capitaliedWordAsInputText && translatedWord.length()  > 0) {
                String capitalizedWord = getCapitalizedString(translatedWord);
                translatedWord = capitalizedWord;
            }

            String iteratedText = completelyModifiedText;
            // Only the first whole-word occurrence of the lookup word is searched for, so repeated
            // words rely on repeated list entries; a -1 index makes the substring below throw.
            Matcher wholeWord = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(lookUpWord) + "(?![\\p{L}\\p{N}])").matcher(iteratedText);
            // The lookarounds reject a match next to a letter or digit of any script, so "pizza"
            // is not found inside "pizzas".
            index = wholeWord.find() ? wholeWord.start() : -1;

            saveEncounteredWords(lookUpWord.toLowerCase(), translatedWord.toLowerCase());


            Log.d(TranslationEngine.class.getName(), "iteratedTranslatedText : " + iteratedText);
            Log.d(TranslationEngine.class.getName(), "wordToUseToLookUp : " + lookUpWord);
            Log.d(TranslationEngine.class.getName(), "wordTranslatedTo : " + translatedWord);
            Log.d(TranslationEngine.class.getName(), "Done");


            // Only this match is replaced; the same letters inside other words stay.
            String iteratedTranslatedText = iteratedText.substring(0, index) + translatedWord;
            // The rest of the text continues from index plus the lookup length, so the translation
            // may be longer or shorter than the word it replaces.
            completelyModifiedText = iteratedTranslatedText + iteratedText.substring(index + lookUpWord.length());
            Log.d(TranslationEngine.class.getName(), "iteratedText : " + completelyModifiedText);
            Log.d(TranslationEngine.class.getName(), "Done");
        }

        String translatedText = completelyModifiedText;
        Log.d(TranslationEngine.class.getName(), "translatedText : " + translatedText);
        Log.d(TranslationEngine.class.getName(), "Done");

        return translatedText;

    }


    /**
     * For each word of each found phrase, removes one list entry equal to it, case included, so
     * with the phrase "high five" the list ["high five", "high", "five"] becomes ["high five"].
     * Only one entry goes per phrase word, so a second, separate "high" elsewhere in the text is
     * still translated.
     */
    void removeExtrasFromWordListBasedOnPhraseList(){
        if (translatablePhraseList.size() > 0) {
            for (String iteratedPhrase: (Vector<String>)translatablePhraseList) {
                String[] phraseArray = iteratedPhrase.split(" ");
                Log.d(TranslationEngine.class.getName(),phraseArray.toString());
                Log.d(TranslationEngine.class.getName(), "Done");
                for (String phraseWord: phraseArray) {
                    // Iterates over a copy so removing from translatableWordList does not disturb
                    // the loop; after each removal the break leads to a fresh copy for the next
                    // phrase word.
                    Vector testWordList = new Vector(translatableWordList); //destructive process here
                    Log.d(TranslationEngine.class.getName(), translatableWordList.toString());
                    Log.d(TranslationEngine.class.getName(), "Done");
                    for (String iteratedWord: (Vector<String>) testWordList) {
                        Log.d(TranslationEngine.class.getName(), phraseWord + " = " + iteratedWord);
                        Log.d(TranslationEngine.class.getName(), "Done");

                        if (iteratedWord.equals(phraseWord)) {
                            Log.d(TranslationEngine.class.getName(), "Prior " + translatableWordList.size());
                            translatableWordList.remove(translatableWordList.indexOf(iteratedWord));
                            Log.d(TranslationEngine.class.getName(), "After " + translatableWordList.size());
                            Log.d(TranslationEngine.class.getName(), "Done removed");
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores each entry as the translation, the looked-up word and a millisecond timestamp, joined
     * by GlobalConstants.sCommonSeparator. An earlier entry whose first field equals the same
     * translation is dropped before the new one is added.
     */
    public void saveEncounteredWords(String lookedUpWord, String translatedWord) {
        //checks the preferences for a list of encountered words.
        //If it is empty, then it will create an empty list to add to
        Set<String> encounteredWordsString = GlobalScope.preferences.getEncounteredWords();
        Set<String> wordsEncountered = null;
        // A null set from preferences is treated as no words encountered yet.
        if (encounteredWordsString == null){
            // create an empty set of strings
            wordsEncountered = new HashSet<String>();
        }
        else{
            // create a set of words that have been encountered
            wordsEncountered = encounteredWordsString;
        }

        // Changes go to this list copy and then to a new HashSet, so the set returned by
        // preferences is not edited in place.
        ArrayList<String> testArrayList = new ArrayList<String>((Collection<String>) wordsEncountered);
        for (int i = 0; i < testArrayList.size();i++) {
            String wordInSet = testArrayList.get(i);
            // split reads the separator as a regular expression, and only the first field, the
            // translation, is compared.
            String wordTocheckAgainst = wordInSet.split(GlobalConstants.sCommonSeparator)[0];
            if (wordTocheckAgainst.equals(translatedWord)) {
                testArrayList.remove(wordInSet);
            }
        }
        // entry is translated word, looked up word and timestamp
        Date date = new Date();
        long timestamp = date.getTime();
        testArrayList.add(translatedWord + GlobalConstants.sCommonSeparator + lookedUpWord + GlobalConstants.sCommonSeparator + timestamp);
        Set<String> finalEncounteredSet = new HashSet<String>();
        for (int i = 0; i < testArrayList.size(); i++) {
            finalEncounteredSet.add(testArrayList.get(i));
        }
        GlobalScope.preferences.setEncounteredWords(finalEncounteredSet);

    }

}

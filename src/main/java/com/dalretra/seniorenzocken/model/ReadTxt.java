/*
 * Fills the shared static maps in GlobalScope from text assets under txt/, and also builds one
 * hard-coded table of key lists. Each file loader opens one asset through the stored Context and
 * reads it line by line. It splits each line on GlobalScope.SEPARATOR and stores the first two
 * fields as key and value, skipping blank lines and lines with fewer than two fields.
 * makeLanguageDictionary runs the private loaders in a fixed order, while each public save method
 * fills one map and is called on its own. Read errors are printed and swallowed, so a map can hold
 * only the lines read before a failure.
 */
package com.dalretra.seniorenzocken.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/*************
 * This class will handle all the .txt file reading
 */
public class ReadTxt {

    /**
     * Only used to reach the app's assets through getAssets().
     */
    private Context context;

    /**
     * Only keeps the Context; no asset is read until a load method is called, and those calls need
     * a non-null Context.
     */
    public ReadTxt(Context androidContext)
    {

        context = androidContext;

    }

    /**
     * Loads the idioms dictionary
     */
    private void makeIdiomtDictionary() {
        // The path is relative to the assets folder; a missing file raises an IOException that the
        // catch below prints, leaving GlobalScope.idiomDictinoary unchanged.
        try (InputStream inputStream = context.getAssets().open("txt/idiomsDictionary.txt")) {

            // InputStreamReader without a charset decodes with the platform default, which on
            // Android is UTF-8.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // The asset stream is closed when the try block ends, read through or not.
            String line = bufferedReader.readLine();

            while (line != null){

                // String.split treats SEPARATOR as a regular expression and drops trailing empty
                // fields, so a line that ends in the separator with nothing after it gives a
                // single field and is skipped below.
                String[] userData = line.split(GlobalScope.SEPARATOR);

                // Whitespace-only lines are skipped, and any fields after the second are ignored,
                // so a three-field line keeps only its first two.
                if (!line.trim().equals("") && userData.length > 1) {
                    GlobalScope.idiomDictinoary.put(userData[0], userData[1]);
                }
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            // The exception is only printed, so the method returns normally and the caller cannot
            // tell the map is incomplete.
            e.printStackTrace();
        }
    }

    /**
     * Builds this table in code rather than from an asset: each of the 26 lowercase letters a to z
     * maps to its own list of other key labels, and only the list for a includes SHIFT. Each list
     * is copied into an ArrayList, so unlike the fixed-size Arrays.asList view it can grow or
     * shrink later; for example, the entry for p is [o, l].
     */
    private void makeKeysToIgnoreDictionary() {
        GlobalScope.keysToIgnoreMultitouch.put("a", new ArrayList<String>(Arrays.asList(new String[]{"s", "w", "x", "z", "SHIFT"})));
        GlobalScope.keysToIgnoreMultitouch.put("b", new ArrayList<String>(Arrays.asList(new String[]{"v", "h", "n", "g"})));
        GlobalScope.keysToIgnoreMultitouch.put("c", new ArrayList<String>(Arrays.asList(new String[]{"f", "v", "d", "g"})));
        GlobalScope.keysToIgnoreMultitouch.put("d", new ArrayList<String>(Arrays.asList(new String[]{"e", "r", "s", "c", "z"})));
        GlobalScope.keysToIgnoreMultitouch.put("e", new ArrayList<String>(Arrays.asList(new String[]{"r", "s", "d", "w"})));
        GlobalScope.keysToIgnoreMultitouch.put("f", new ArrayList<String>(Arrays.asList(new String[]{"e", "r", "t", "c", "g"})));
        GlobalScope.keysToIgnoreMultitouch.put("g", new ArrayList<String>(Arrays.asList(new String[]{"r", "h", "y", "t", "f"})));
        GlobalScope.keysToIgnoreMultitouch.put("h", new ArrayList<String>(Arrays.asList(new String[]{"u", "g", "y", "n", "v"})));
        GlobalScope.keysToIgnoreMultitouch.put("i", new ArrayList<String>(Arrays.asList(new String[]{"o", "u", "l", "k"})));
        GlobalScope.keysToIgnoreMultitouch.put("j", new ArrayList<String>(Arrays.asList(new String[]{"i", "u", "k", "y", "m"})));
        GlobalScope.keysToIgnoreMultitouch.put("k", new ArrayList<String>(Arrays.asList(new String[]{"i", "o", "u", "l", "n"})));
        GlobalScope.keysToIgnoreMultitouch.put("l", new ArrayList<String>(Arrays.asList(new String[]{"o", "p", "k","m"})));
        GlobalScope.keysToIgnoreMultitouch.put("m", new ArrayList<String>(Arrays.asList(new String[]{"n", "k", "j","l"})));
        GlobalScope.keysToIgnoreMultitouch.put("n", new ArrayList<String>(Arrays.asList(new String[]{"h", "m", "j","k"})));
        GlobalScope.keysToIgnoreMultitouch.put("o", new ArrayList<String>(Arrays.asList(new String[]{"i", "l", "p","k"})));
        GlobalScope.keysToIgnoreMultitouch.put("p", new ArrayList<String>(Arrays.asList(new String[]{"o", "l"})));
        GlobalScope.keysToIgnoreMultitouch.put("q", new ArrayList<String>(Arrays.asList(new String[]{"a", "w"})));
        GlobalScope.keysToIgnoreMultitouch.put("r", new ArrayList<String>(Arrays.asList(new String[]{"e", "d", "t","f"})));
        GlobalScope.keysToIgnoreMultitouch.put("s", new ArrayList<String>(Arrays.asList(new String[]{"e", "a", "d", "f", "z"})));
        GlobalScope.keysToIgnoreMultitouch.put("t", new ArrayList<String>(Arrays.asList(new String[]{"h", "r", "f", "g"})));
        GlobalScope.keysToIgnoreMultitouch.put("u", new ArrayList<String>(Arrays.asList(new String[]{"i", "h", "y", "j"})));
        GlobalScope.keysToIgnoreMultitouch.put("v", new ArrayList<String>(Arrays.asList(new String[]{"c", "h", "g", "f"})));
        GlobalScope.keysToIgnoreMultitouch.put("w", new ArrayList<String>(Arrays.asList(new String[]{"e", "a", "s", "d"})));
        GlobalScope.keysToIgnoreMultitouch.put("x", new ArrayList<String>(Arrays.asList(new String[]{"s", "d", "f", "c"})));
        GlobalScope.keysToIgnoreMultitouch.put("y", new ArrayList<String>(Arrays.asList(new String[]{"u", "t", "g", "h"})));
        GlobalScope.keysToIgnoreMultitouch.put("z", new ArrayList<String>(Arrays.asList(new String[]{"a", "s", "d", "x"})));
    }

    /**
     * Loads txt/misspelledWords.txt into GlobalScope.misspelledWords with the same line rules as
     * the other loaders, the first field as key and the second as value.
     */
    private void makeMisspelledWordDictionary() {
        try (InputStream inputStream = context.getAssets().open("txt/misspelledWords.txt")) {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = bufferedReader.readLine();

            while (line != null){

                String[] userData = line.split(GlobalScope.SEPARATOR);

                if (!line.trim().equals("") && userData.length > 1) {
                    GlobalScope.misspelledWords.put(userData[0], userData[1]);
                }
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads two assets into two maps, then merges the second into the first, so
     * englishEmojiAllDictionary holds both single entries and phrases; TranslationEngine looks up
     * every replacement in that merged map.
     */
    private void makeOfficeDictionary() {

        try (InputStream inputStream = context.getAssets().open("txt/englishEmojiAllDictionary.txt")) {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = bufferedReader.readLine();

            while (line != null){

                String[] userData = line.split(GlobalScope.SEPARATOR);

                if (!line.trim().equals("") && userData.length > 1) {
                    GlobalScope.englishEmojiAllDictionary.put(userData[0], userData[1]);
                }
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the first file fails, the phrase file is not read at all, so the phrase map stays
            // as it was and no merge happens.
            return;
        }

        try (InputStream inputStream = context.getAssets().open("txt/englishEmojiPhrasesDictionary.txt")) {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = bufferedReader.readLine();

            while (line != null){

                String[] userData = line.split(GlobalScope.SEPARATOR);

                if (!line.trim().equals("") && userData.length > 1) {
                    GlobalScope.englishEmojiPhrasesDictionary.put(userData[0], userData[1]);
                }
                line = bufferedReader.readLine();
            }
            // Runs only after the phrase file was read without an exception; putAll copies each
            // phrase entry in, so a phrase key that also appears in the first file replaces that
            // value.
            GlobalScope.englishEmojiAllDictionary.putAll(GlobalScope.englishEmojiPhrasesDictionary);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills GlobalScope.studentDictionary.
     */
    private void makeStudentDictionary() {
        // Student entries go into their own map and are not merged into the emoji maps here.
        try (InputStream inputStream = context.getAssets().open("txt/studentDictionary.txt")) {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = bufferedReader.readLine();

            while (line != null){

                String[] userData = line.split(GlobalScope.SEPARATOR);

                if (!line.trim().equals("") && userData.length > 1) {
                    GlobalScope.studentDictionary.put(userData[0], userData[1]);
                }
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The pairs go into GlobalScope.commonWords; because a line needs two fields, a line holding a
     * single word is skipped.
     */
    private void makeWordList() {

        try (InputStream inputStream = context.getAssets().open("txt/wordList.txt")) {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = bufferedReader.readLine();

            while (line != null){

                String[] userData = line.split(GlobalScope.SEPARATOR);

                if (!line.trim().equals("") && userData.length > 1) {
                    GlobalScope.commonWords.put(userData[0], userData[1]);
                }
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * this method will make the dictionaries used for translating
     * words, the word list, the misspelled words and the
     * multitouch keys to ignore
     */
    public void makeLanguageDictionary() {
        // makeOfficeDictionary has to finish before any translation, since TranslationEngine looks
        // keys up in both emoji maps.
        makeOfficeDictionary();
        // The loaders after makeOfficeDictionary fill separate maps and do not read one another,
        // so their relative order does not change the result.
        makeStudentDictionary();
        makeIdiomtDictionary();
        makeWordList();
        makeMisspelledWordDictionary();
        // The keyboard table needs no asset, so it is filled even when every file above failed to
        // open.
        makeKeysToIgnoreDictionary();
    }

    /**
     * Hashtable that will read core values Read the information
     * from the english.txt file and will save it to the hashtable
     * @throws java.io.FileNotFoundException
     */
    public void saveCoreToAttribution() throws FileNotFoundException {
        // FileNotFoundException is a subclass of IOException, so the catch below handles a missing
        // file and the declared exception never leaves the method, though callers still have to
        // catch or declare it.
        String line = null;
        // Reads txt/english.txt, and the key is the text before the first separator on each line.
        try (InputStream inputStream = context.getAssets().open("txt/english.txt")) {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            line = bufferedReader.readLine();

            while(line != null){

                String[] userData = line.split(GlobalScope.SEPARATOR);

                if (!line.trim().equals("") && userData.length > 1) {
                    GlobalScope.mapCoreToAttributionInfo.put(userData[0], userData[1]);
                }
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Hashtable that will read core values Read the information
     * from the english1.txt file and will save it to the hashtable
     * @throws java.io.FileNotFoundException
     */
    public void saveCoreToDefinition() throws FileNotFoundException {
        // Same handling as saveCoreToAttribution, but reads txt/english1.txt into
        // mapCoreToDifinitionInfo; the two methods share no state, so either may run first.
        String line = null;
        try (InputStream inputStream = context.getAssets().open("txt/english1.txt")) {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            line = bufferedReader.readLine();

            while(line != null){

                String[] userData = line.split(GlobalScope.SEPARATOR);

                if (!line.trim().equals("") && userData.length > 1) {
                    GlobalScope.mapCoreToDifinitionInfo.put(userData[0], userData[1]);
                }
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Hashtable that will read core values Read the information
     * from the coreToQuote.txt file and will save it to the hashtable
     * @throws java.io.FileNotFoundException
     */
    public void saveCoreToQuote() throws FileNotFoundException {
        // Adds to mapCoreToQuoteInfo without clearing it first, so calling this twice passes the
        // same pairs to put again.
        String line = null;
        try (InputStream inputStream = context.getAssets().open("txt/coreToQuote.txt")) {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            line = bufferedReader.readLine();

            while(line != null){

                String[] userData = line.split(GlobalScope.SEPARATOR);

                if (!line.trim().equals("") && userData.length > 1) {
                    GlobalScope.mapCoreToQuoteInfo.put(userData[0], userData[1]);
                }
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Hashtable that will read core values Read the information
     * from the highlightToCore.txt file and will save it to the hashtable
     * @throws java.io.FileNotFoundException
     */
    public void saveHighlightToCoreText() throws FileNotFoundException {
        // Each pair is put as soon as its line is read, so an I/O error part way through keeps the
        // pairs read so far in mapHighlightToCoreInfo.
        String line = null;
        try (InputStream inputStream = context.getAssets().open("txt/highlightToCore.txt")) {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            line = bufferedReader.readLine();

            while(line != null){

                String[] userData = line.split(GlobalScope.SEPARATOR);

                if (!line.trim().equals("") && userData.length > 1) {
                    GlobalScope.mapHighlightToCoreInfo.put(userData[0], userData[1]);
                }
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Hashtable that will read core values Read the information
     * from the spellChecker.txt file and will save it to the hashtable
     * @throws java.io.FileNotFoundException
     */
    public void saveSpellCheckerWords() throws FileNotFoundException {
        // Lines are read until readLine returns null at the end of the asset.
        String line = null;
        try (InputStream inputStream = context.getAssets().open("txt/spellChecker.txt")) {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            line = bufferedReader.readLine();

            while(line != null){

                String[] userData = line.split(GlobalScope.SEPARATOR);

                if (!line.trim().equals("") && userData.length > 1) {
                    GlobalScope.mapSpellCheckerWords.put(userData[0], userData[1]);
                }
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Hashtable that will read core values Read the information
     * from the swappedToHighlight.txt file and will save it to the hashtable
     * @throws java.io.FileNotFoundException
     */
    public void saveSwappedToHighlightText() throws FileNotFoundException {
        // None of the six public save methods depends on makeLanguageDictionary having run.
        String line = null;
        try (InputStream inputStream = context.getAssets().open("txt/swappedToHighlight.txt")) {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            line = bufferedReader.readLine();

            while(line != null){

                String[] userData = line.split(GlobalScope.SEPARATOR);

                if (!line.trim().equals("") && userData.length > 1) {
                    GlobalScope.mapSwappedToHighlightInfo.put(userData[0], userData[1]);
                }
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

/************END FILE READING *********************/

}

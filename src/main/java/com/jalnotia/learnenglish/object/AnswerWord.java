/*
 * Holds one quiz word, its correct option position and the user's chosen position, which stays -1
 * until setUserAnswer is called.
 */
package com.jalnotia.learnenglish.object;

public class AnswerWord {
    public int userChoosePosstion, correctPossion;
    public String word;

    public AnswerWord(String word, int correctPossion) {
        this.word = word;
        this.correctPossion = correctPossion;
        this.userChoosePosstion = -1;
    }

    public void setUserAnswer(int answerPosstion) {
        this.userChoosePosstion = answerPosstion;
    }

    public boolean isCorrect() {
        return userChoosePosstion == correctPossion;
    }
}

/*
 * Checks QuizBank's scoring: questions carry a subject number, text, four options and a key
 * letter, answers are given by question index as option text, and countCorrect counts one
 * subject's matches.
 */
package utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuizBankTest {

    @Test
    public void countCorrectCountsTheRightAnswersOfOneSubjectByTheirText() {
        QuizBank bank = new QuizBank();
        bank.addQuestion(1, "g1", "a", "b", "c", "d", "A");
        bank.addQuestion(6, "m1", "10", "20", "30", "40", "C");
        bank.addQuestion(1, "g2", "w", "x", "y", "z", "D");
        bank.addQuestion(4, "i1", "p", "q", "r", "s", "B");
        bank.addAnswer(0, "a");
        bank.addAnswer(1, "20");
        bank.addAnswer(2, "z");
        bank.addAnswer(3, "q");

        // Subject 1 scores g1 (key A, "a") and g2 (key D, "z"). m1's key C names "30", not the
        // "20" given, and subject 2 has no questions.
        assertEquals(2, bank.countCorrect(1));
        assertEquals(0, bank.countCorrect(6));
        assertEquals(1, bank.countCorrect(4));
        assertEquals(0, bank.countCorrect(2));
    }

    @Test
    public void aKeyOutsideAToDLeavesTheNextQuestionsScoredByTheirOwnKey() {
        QuizBank bank = new QuizBank();
        bank.addQuestion(1, "g1", "a", "b", "c", "d", "b");
        bank.addQuestion(1, "g2", "w", "x", "y", "z", "C");
        bank.addAnswer(0, "b");
        bank.addAnswer(1, "y");

        assertEquals(1, bank.countCorrect(1));
    }
}

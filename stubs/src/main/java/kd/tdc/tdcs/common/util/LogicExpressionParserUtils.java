// Stand-in for the sibling talent module (tdcs): logic expressions over condition names (only the members this project calls).
package kd.tdc.tdcs.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses an expression such as "(c1 and c2) or c3" into its disjunctive normal form: a list of branches (OR),
 * each a list of condition names that must all hold (AND), e.g. [[c1, c2], [c3]].
 * AND is written "and", "&&" or "&"; OR is written "or", "||" or "|" (keywords in any case). AND binds tighter
 * than OR, and parentheses group. A condition name is any other run of characters without blanks, parentheses,
 * '&' or '|'. Within a branch a name repeated is kept once.
 */
public final class LogicExpressionParserUtils {
    private static final String AND = "&&";
    private static final String OR = "||";

    private LogicExpressionParserUtils() {
    }

    /** Throws IllegalArgumentException when the expression is empty or malformed. */
    public static List<List<String>> parse(String expression) {
        if (expression == null || expression.trim().isEmpty()) {
            throw new IllegalArgumentException("empty logic expression");
        }
        Parser parser = new Parser(tokenize(expression), expression);
        List<List<String>> result = parser.parseOr();
        if (parser.position < parser.tokens.size()) {
            throw new IllegalArgumentException("unexpected '" + parser.tokens.get(parser.position) + "' in logic expression: "
                    + expression);
        }
        return result;
    }

    private static List<String> tokenize(String expression) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        int length = expression.length();
        while (i < length) {
            char c = expression.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '(' || c == ')') {
                tokens.add(String.valueOf(c));
                i++;
            } else if (c == '&' || c == '|') {
                tokens.add(c == '&' ? AND : OR);
                i += i + 1 < length && expression.charAt(i + 1) == c ? 2 : 1;
            } else {
                int start = i;
                while (i < length && !isDelimiter(expression.charAt(i))) {
                    i++;
                }
                String word = expression.substring(start, i);
                if ("and".equalsIgnoreCase(word)) {
                    tokens.add(AND);
                } else if ("or".equalsIgnoreCase(word)) {
                    tokens.add(OR);
                } else {
                    tokens.add(word);
                }
            }
        }
        return tokens;
    }

    private static boolean isDelimiter(char c) {
        return Character.isWhitespace(c) || c == '(' || c == ')' || c == '&' || c == '|';
    }

    private static final class Parser {
        private final List<String> tokens;
        private final String expression;
        private int position;

        private Parser(List<String> tokens, String expression) {
            this.tokens = tokens;
            this.expression = expression;
        }

        private List<List<String>> parseOr() {
            List<List<String>> result = new ArrayList<>(parseAnd());
            while (OR.equals(peek())) {
                position++;
                result.addAll(parseAnd());
            }
            return result;
        }

        private List<List<String>> parseAnd() {
            List<List<String>> result = parseOperand();
            while (AND.equals(peek())) {
                position++;
                result = combine(result, parseOperand());
            }
            return result;
        }

        private List<List<String>> parseOperand() {
            String token = peek();
            if (token == null) {
                throw new IllegalArgumentException("logic expression ends early: " + expression);
            }
            position++;
            if ("(".equals(token)) {
                List<List<String>> inner = parseOr();
                if (!")".equals(peek())) {
                    throw new IllegalArgumentException("missing ')' in logic expression: " + expression);
                }
                position++;
                return inner;
            }
            if (")".equals(token) || AND.equals(token) || OR.equals(token)) {
                throw new IllegalArgumentException("unexpected '" + token + "' in logic expression: " + expression);
            }
            List<List<String>> single = new ArrayList<>(1);
            List<String> branch = new ArrayList<>(1);
            branch.add(token);
            single.add(branch);
            return single;
        }

        /** (a or b) and (c or d) = a&c or a&d or b&c or b&d. */
        private static List<List<String>> combine(List<List<String>> left, List<List<String>> right) {
            List<List<String>> result = new ArrayList<>(left.size() * right.size());
            for (List<String> leftBranch : left) {
                for (List<String> rightBranch : right) {
                    List<String> branch = new ArrayList<>(leftBranch);
                    for (String name : rightBranch) {
                        if (!branch.contains(name)) {
                            branch.add(name);
                        }
                    }
                    result.add(branch);
                }
            }
            return result;
        }

        private String peek() {
            return position < tokens.size() ? tokens.get(position) : null;
        }
    }
}

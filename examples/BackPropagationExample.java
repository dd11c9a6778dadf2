import com.branorio.jnn.BackPropagation;

/**
 * Trains a {2, 3, 2} BackPropagation network on two classes, told apart by the first input, and
 * prints the class that test() gives each sample. Run after mvn compile with
 * java -cp target/classes examples/BackPropagationExample.java
 */
public class BackPropagationExample
{
    public static void main(String[] args) throws InterruptedException
    {
        double[][] inputs = {{0.0, 0.0}, {0.1, 0.9}, {0.2, 0.4}, {1.0, 0.1}, {0.9, 1.0}, {0.8, 0.6}};
        double[][] outputs = {{1, 0}, {1, 0}, {1, 0}, {0, 1}, {0, 1}, {0, 1}};

        BackPropagation network = new BackPropagation(new int[] {2, 3, 2}, inputs, outputs, 0.5, 0.3, 0.01, 5000);
        network.start();
        network.join();

        System.out.println("Error after training: " + network.get_error());
        for (int i = 0; i < inputs.length; i++)
        {
            System.out.println("Sample (" + inputs[i][0] + ", " + inputs[i][1] + ") expected class "
                    + (outputs[i][1] > outputs[i][0] ? 1 : 0) + ", test() gives class " + network.test(inputs[i]));
        }
    }
}

package com.calvetor.ui.coverpage;

import com.calvetor.ui.dynamic.DynamicModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

/**
 * The Cover Page tab: the deck's title and the grade, subject, course and state it is meant for.
 * The course list is that of the chosen subject and shows only for High School. Choices go into
 * the CoverPageModel shown.
 */
public class CoverPage extends JPanel {
	private static final String HIGH_SCHOOL = "High School";
	private JTextField titleField;
	private JComboBox gradeList;
	private JComboBox subjectList;
	private JComboBox courseList = new JComboBox();
	private JComboBox stateList;
	private JLabel courseLabel = new JLabel("Course:");
	private CoverPageModel model;
	private String dataPath;
	private boolean updating;

	/**
	 * Builds the tab and shows the model.
	 *
	 * @param frame The application frame.
	 * @param title The document of the deck's title.
	 * @param model The model the choices go into.
	 * @param dataPath The folder of the course files, ending with a separator.
	 * @param gradesFile The file of grades, one a line.
	 * @param subjectsFile The file of subjects, one a line.
	 * @param statesFile The file of states, one a line.
	 * @param properties The application properties.
	 */
	public CoverPage(JFrame frame, PlainDocument title, CoverPageModel model, String dataPath,
			String gradesFile, String subjectsFile, String statesFile, Properties properties) {
		super(new GridBagLayout());
		this.dataPath = dataPath;
		titleField = new JTextField(title, null, 30);
		gradeList = createList(gradesFile);
		subjectList = createList(subjectsFile);
		stateList = createList(statesFile);
		addRow(new JLabel("Title:"), titleField);
		addRow(new JLabel("Grade:"), gradeList);
		addRow(new JLabel("Subject:"), subjectList);
		addRow(courseLabel, courseList);
		addRow(new JLabel("State:"), stateList);
		GridBagConstraints filler = new GridBagConstraints();
		filler.gridx = 2;
		filler.gridy = 5;
		filler.weightx = filler.weighty = 1;
		add(new JPanel(), filler);
		setModel(model);
		ActionListener listener = event -> choose(event.getSource());
		gradeList.addActionListener(listener);
		subjectList.addActionListener(listener);
		courseList.addActionListener(listener);
		stateList.addActionListener(listener);
	}

	/**
	 * Shows the given title in the title field.
	 */
	public void setTitle(String title) {
		titleField.setText(title);
	}

	/**
	 * Shows the values of the given model, which takes the choices from now on. The model is not
	 * marked modified.
	 */
	public void setModel(CoverPageModel model) {
		this.model = model;
		updating = true;
		select(gradeList, model.getGrade());
		select(subjectList, model.getSubject());
		setCourses();
		select(courseList, model.getCourse());
		select(stateList, model.getState());
		updating = false;
	}

	// Puts a choice into the model; a grade or subject choice also renews the course list.
	private void choose(Object source) {
		if (updating)
			return;
		model.setGrade(selected(gradeList));
		model.setSubject(selected(subjectList));
		if (source != courseList) {
			String course = selected(courseList);
			updating = true;
			setCourses();
			select(courseList, course);
			updating = false;
		}
		model.setCourse(courseList.isVisible() ? selected(courseList) : "");
		model.setState(selected(stateList));
	}

	// Loads the course list of the chosen subject; it shows for High School when its file exists.
	private void setCourses() {
		String subject = selected(subjectList).replace(' ', '_');
		File file = new File(dataPath, subject);
		boolean show = selected(gradeList).equals(HIGH_SCHOOL) && subject.length() > 0
				&& file.isFile();
		courseList.removeAllItems();
		courseList.addItem("");
		if (show) {
			DynamicModel courses = new DynamicModel(file.getPath());
			for (int i = 0; i < courses.size(); i++)
				courseList.addItem(courses.elementAt(i));
		}
		courseLabel.setVisible(show);
		courseList.setVisible(show);
		revalidate();
	}

	// A list of "" (none chosen) and the file's lines.
	private JComboBox createList(String fileName) {
		JComboBox list = new JComboBox();
		list.addItem("");
		DynamicModel lines = new DynamicModel(fileName);
		for (int i = 0; i < lines.size(); i++)
			list.addItem(lines.elementAt(i));
		return list;
	}

	private void addRow(JLabel label, Component component) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = getComponentCount() / 2;
		constraints.insets = new Insets(6, 6, 6, 6);
		constraints.anchor = GridBagConstraints.WEST;
		add(label, constraints);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(component, constraints);
	}

	private static void select(JComboBox list, String value) {
		list.setSelectedIndex(0);
		list.setSelectedItem(value);
	}

	private static String selected(JComboBox list) {
		Object item = list.getSelectedItem();
		return item == null ? "" : (String) item;
	}
}

package com.peltatra.pro;

import android.content.Context;
import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.peltatra.pro.models.ActivityDetails;
import com.peltatra.pro.models.Cardio;
import com.peltatra.pro.models.Food;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.models.ProfileHistory;
import com.peltatra.pro.models.ProfileMedical;
import com.peltatra.pro.models.Questionnaire;
import com.peltatra.pro.models.QuestionnaireOptions;
import com.peltatra.pro.models.Strength;
import com.peltatra.pro.utils.DateUtils;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * ORMLite helper that wraps the profile, history, questionnaire and activity tables. Most methods
 * log or print errors and return null, false or a partial or empty list instead of throwing.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private Context context;

	/**
	 * Saves the medical data onto the Profile for its crnID and records it in ProfileHistory,
	 * either adding a new row or overwriting the latest one. Errors are logged and not rethrown.
	 */
	public void updateProfileMedical(ProfileMedical profileMedical) {
		try {
			// Get ProfileHistory With max timestamp
			ProfileHistory profileHistory = getDaoProfileHistory().queryBuilder()
					.orderBy("timestamp", false).queryForFirst();

			boolean isEqual = false;
			if (profileHistory != null && profileHistory.getTimestamp() != null) {
				// The latest history row is reused only when DateUtils reports it as the same date
				// as now. The comparison uses the current time, not the timestamp being saved, so
				// edits made on one day fold into that day's row.
				isEqual = DateUtils.getInstance(context).compareOnlyDate(
						Calendar.getInstance().getTime(),
						profileHistory.getTimestamp());
			}
			// A missing history row, a null timestamp or a different day all start a new history
			// row. Because the row is picked by timestamp order, this keeps at most one row per
			// day only while history is written through this method.
			if (profileHistory == null || profileHistory.getTimestamp() == null
					|| !isEqual) {
				// The history write and the Profile update below are separate statements, not one
				// transaction. The history helpers catch their own SQLException, so a failed
				// history write does not stop the Profile update.
				createNewProfileHistory(profileMedical);
			} else {
				updateProfileHistory(profileMedical, profileHistory);
			}

			UpdateBuilder<Profile, Integer> updateBuilder = getDaoProfile().updateBuilder();
			updateBuilder.updateColumnValue("heightInCms", profileMedical.getHeightInCms());
			// The value is wrapped in a SelectArg so ORMLite binds it as a parameter rather than
			// writing it into the SQL text. Quote characters in it then cannot break the
			// statement.
			SelectArg heightFtInArg = new SelectArg(profileMedical.getHeightInFtIn());
			updateBuilder.updateColumnValue("heightInFtIn", heightFtInArg);
			updateBuilder.updateColumnValue("heightUnit", profileMedical.getHeightUnit());
			updateBuilder.updateColumnValue("weightInKgs", profileMedical.getWeightInKgs());
			updateBuilder.updateColumnValue("weightInLbs", profileMedical.getWeightInLbs());
			updateBuilder.updateColumnValue("weightUnit", profileMedical.getWeightUnit());
			updateBuilder.updateColumnValue("waistInCms",profileMedical.getWaistInCms());
			updateBuilder.updateColumnValue("waistInInches", profileMedical.getWaistInInches());
			updateBuilder.updateColumnValue("waistUnit", profileMedical.getWaistUnit());
			updateBuilder.updateColumnValue("levelOfActivity", profileMedical.getLevelOfActivity());

			updateBuilder.updateColumnValue("isBloodPressure", profileMedical.isBloodPressure());
			updateBuilder.updateColumnValue("systolicBP", profileMedical.getSystolicBP());
			updateBuilder.updateColumnValue("diastolic", profileMedical.getDiastolic());

			updateBuilder.updateColumnValue("isDiabeties", profileMedical.isDiabeties());
			updateBuilder.updateColumnValue("fasting", profileMedical.getFasting());
			updateBuilder.updateColumnValue("nonfasting", profileMedical.getNonfasting());

			updateBuilder.updateColumnValue("isThyroid", profileMedical.isThyroid());
			updateBuilder.updateColumnValue("T3", profileMedical.getT3());
			updateBuilder.updateColumnValue("t4", profileMedical.getT4());
			updateBuilder.updateColumnValue("tsh", profileMedical.getTsh());

			updateBuilder.updateColumnValue("isCholestrol", profileMedical.isCholestrol());
			updateBuilder.updateColumnValue("cholestrol", profileMedical.getCholestrol());
			updateBuilder.updateColumnValue("triglyceride", profileMedical.getTriglyceride());
			updateBuilder.updateColumnValue("cholestrolHdl", profileMedical.getCholestrolHdl());
			updateBuilder.updateColumnValue("cholestrolLdl", profileMedical.getCholestrolLdl());

			updateBuilder.updateColumnValue("isAllergy", profileMedical.isAllergy());

			updateBuilder.updateColumnValue("isSugar", profileMedical.isSugar());
			updateBuilder.updateColumnValue("threeAM", profileMedical.getThreeAM());
			updateBuilder.updateColumnValue("bsf" , profileMedical.getBsf());
			updateBuilder.updateColumnValue("pp" , profileMedical.getPp());
			updateBuilder.updateColumnValue("bl", profileMedical.getBl());
			updateBuilder.updateColumnValue("al", profileMedical.getAl());
			updateBuilder.updateColumnValue("bd", profileMedical.getBd());
			updateBuilder.updateColumnValue("ad", profileMedical.getAd());

			updateBuilder.updateColumnValue("isLipid", profileMedical.isLipid());
			updateBuilder.updateColumnValue("lipidHdl", profileMedical.getLipidHdl());
			updateBuilder.updateColumnValue("lipidLdl", profileMedical.getLipidLdl());

			updateBuilder.updateColumnValue("isEyesightWeak", profileMedical.isEyesightWeak());
			updateBuilder.updateColumnValue("rightEye", profileMedical.getRightEye());
			updateBuilder.updateColumnValue("leftEye", profileMedical.getLeftEye());

			updateBuilder.updateColumnValue("isSmoking" ,profileMedical.isSmoking());
			updateBuilder.updateColumnValue("isDrinking" ,profileMedical.isDrinking());
			updateBuilder.updateColumnValue("timestamp" ,profileMedical.getTimestamp());
			
			
			// Every Profile row with this crnID is updated. If none matches, nothing is written
			// and no row is inserted.
			updateBuilder.where().eq("crnID", profileMedical.getCrnID());
			updateBuilder.update();

		} catch (Exception ex) {
			Log.e(DatabaseHelper.class.getName(),"Update profileMedical", ex);
		}
	}

	/**
	 * Overwrites the given history row with the new medical values. The column names must match
	 * those used in updateProfileMedical.
	 */
	private void updateProfileHistory(ProfileMedical profileMedical,
			ProfileHistory profileHistory) {
		try {
			UpdateBuilder<ProfileHistory, Integer> updateBuilder = getDaoProfileHistory()
					.updateBuilder();

			updateBuilder.updateColumnValue("heightInCms", profileMedical.getHeightInCms());
			SelectArg heightFtInArg = new SelectArg(profileMedical.getHeightInFtIn());
			updateBuilder.updateColumnValue("heightInFtIn", heightFtInArg);
			updateBuilder.updateColumnValue("heightUnit", profileMedical.getHeightUnit());
			updateBuilder.updateColumnValue("weightInKgs", profileMedical.getWeightInKgs());
			updateBuilder.updateColumnValue("weightInLbs", profileMedical.getWeightInLbs());
			updateBuilder.updateColumnValue("weightUnit", profileMedical.getWeightUnit());
			updateBuilder.updateColumnValue("waistInCms", profileMedical.getWaistInCms());
			updateBuilder.updateColumnValue("waistInInches", profileMedical.getWaistInInches());
			updateBuilder.updateColumnValue("waistUnit", profileMedical.getWaistUnit());
			updateBuilder.updateColumnValue("levelOfActivity", profileMedical.getLevelOfActivity());

			updateBuilder.updateColumnValue("isBloodPressure", profileMedical.isBloodPressure());
			updateBuilder.updateColumnValue("systolicBP", profileMedical.getSystolicBP());
			updateBuilder.updateColumnValue("diastolic", profileMedical.getDiastolic());

			updateBuilder.updateColumnValue("isDiabeties", profileMedical.isDiabeties());
			updateBuilder.updateColumnValue("fasting", profileMedical.getFasting());
			updateBuilder.updateColumnValue("nonfasting", profileMedical.getNonfasting());

			updateBuilder.updateColumnValue("isThyroid", profileMedical.isThyroid());
			updateBuilder.updateColumnValue("T3", profileMedical.getT3());
			updateBuilder.updateColumnValue("t4", profileMedical.getT4());
			updateBuilder.updateColumnValue("tsh", profileMedical.getTsh());

			updateBuilder.updateColumnValue("isCholestrol",	profileMedical.isCholestrol());
			updateBuilder.updateColumnValue("cholestrol", profileMedical.getCholestrol());
			updateBuilder.updateColumnValue("triglyceride",	profileMedical.getTriglyceride());
			updateBuilder.updateColumnValue("cholestrolHdl", profileMedical.getCholestrolHdl());
			updateBuilder.updateColumnValue("cholestrolLdl", profileMedical.getCholestrolLdl());

			updateBuilder.updateColumnValue("isAllergy", profileMedical.isAllergy());

			updateBuilder.updateColumnValue("isSugar", profileMedical.isSugar());
			updateBuilder.updateColumnValue("threeAM", profileMedical.getThreeAM());
			updateBuilder.updateColumnValue("bsf" , profileMedical.getBsf());
			updateBuilder.updateColumnValue("pp" , profileMedical.getPp());
			updateBuilder.updateColumnValue("bl", profileMedical.getBl());
			updateBuilder.updateColumnValue("al", profileMedical.getAl());
			updateBuilder.updateColumnValue("bd", profileMedical.getBd());
			updateBuilder.updateColumnValue("ad", profileMedical.getAd());

			updateBuilder.updateColumnValue("isLipid", profileMedical.isLipid());
			updateBuilder.updateColumnValue("lipidHdl", profileMedical.getLipidHdl());
			updateBuilder.updateColumnValue("lipidLdl", profileMedical.getLipidLdl());

			updateBuilder.updateColumnValue("isEyesightWeak", profileMedical.isEyesightWeak());
			updateBuilder.updateColumnValue("rightEye", profileMedical.getRightEye());
			updateBuilder.updateColumnValue("leftEye", profileMedical.getLeftEye());

			updateBuilder.updateColumnValue("isSmoking" , profileMedical.isSmoking());
			updateBuilder.updateColumnValue("isDrinking" ,	profileMedical.isDrinking());
			updateBuilder.updateColumnValue("timestamp",	profileMedical.getTimestamp());
			// The row is matched by its id only. crnID is not rewritten, so the row keeps the
			// crnID it was created with.
			updateBuilder.where().eq("id", profileHistory.getId());
			updateBuilder.update();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a new history row copied from the medical data, including its crnID and timestamp.
	 */
	private void createNewProfileHistory(ProfileMedical profileMedical) {
		try {
			ProfileHistory profileHistory = new ProfileHistory();

			profileHistory.setCrnID(profileMedical.getCrnID());
			profileHistory.setHeightUnit(profileMedical.getHeightUnit());
			profileHistory.setHeightInCms(profileMedical.getHeightInCms());
			profileHistory.setHeightInFtIn(profileMedical.getHeightInFtIn());
			profileHistory.setWeightInKgs(profileMedical.getWeightInKgs());
			profileHistory.setWeightInLbs(profileMedical.getWeightInLbs());
			profileHistory.setWeightUnit(profileMedical.getWeightUnit());
			profileHistory.setWaistInInChes(profileMedical.getWaistInInches());
			profileHistory.setWaistInCms(profileMedical.getWaistInCms());
			profileHistory.setWaistUnit(profileMedical.getWaistUnit());
			profileHistory.setLevelOfActivity(profileMedical.getLevelOfActivity());

			profileHistory.setBloodPressure(profileMedical.isBloodPressure());
			profileHistory.setSystolicBP(profileMedical.getSystolicBP());
			profileHistory.setDiastolic(profileMedical.getDiastolic());

			profileHistory.setDiabeties(profileMedical.isDiabeties());
			profileHistory.setFasting(profileMedical.getFasting());
			profileHistory.setNonfasting(profileMedical.getNonfasting());

			profileHistory.setThyroid(profileMedical.isThyroid());
			profileHistory.setT3(profileMedical.getT3());
			profileHistory.setT4(profileMedical.getT4());
			profileHistory.setTsh(profileMedical.getTsh());

			profileHistory.setCholestrol(profileMedical.isCholestrol());
			profileHistory.setCholestrol(profileMedical.getCholestrol());
			profileHistory.setTriglyceride(profileMedical.getTriglyceride());
			profileHistory.setCholestrolHdl(profileMedical.getCholestrolHdl());
			profileHistory.setCholestrolLdl(profileMedical.getCholestrolLdl());

			profileHistory.setAllergy(profileMedical.isAllergy());

			profileHistory.setSugar(profileMedical.isSugar());
			profileHistory.setThreeAM(profileMedical.getThreeAM());
			profileHistory.setBsf(profileMedical.getBsf());
			profileHistory.setPp(profileMedical.getPp());
			profileHistory.setBl(profileMedical.getBl());
			profileHistory.setAl(profileMedical.getAl());
			profileHistory.setBd(profileMedical.getBd());
			profileHistory.setAd(profileMedical.getAd());

			profileHistory.setLipid(profileMedical.isLipid());
			profileHistory.setLipidHdl(profileMedical.getLipidHdl());
			profileHistory.setLipidLdl(profileMedical.getLipidLdl());

			profileHistory.setEyesightWeak(profileMedical.isEyesightWeak());
			profileHistory.setRightEye(profileMedical.getRightEye());
			profileHistory.setLeftEye(profileMedical.getLeftEye());

			profileHistory.setSmoking(profileMedical.isSmoking());
			profileHistory.setDrinking(profileMedical.isDrinking());
			profileHistory.setTimestamp(profileMedical.getTimestamp());
			
			getDaoProfileHistory().create(profileHistory);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first row for this questionId. It returns null when nothing matches or the query
	 * fails.
	 */
	public Questionnaire GetQuestionnaire(String id) {
		Questionnaire questionnaire = null;
		try {
			questionnaire = getDaoQuestionnaire().queryBuilder().where().eq("questionId", id).queryForFirst();
		} catch (Exception ex) {
			Log.e(DatabaseHelper.class.getName(), "Get QUESTIONNAIRE", ex);
		}
		return questionnaire;
	}
	
	/**
	 * Returns every row for this questionId. Unlike the list methods below, it returns null, not
	 * an empty list, when the query fails.
	 */
	public List<Questionnaire> GetQuestionnaires(String id) {
		List<Questionnaire> questionnaireList = null;
		try {
			questionnaireList = getDaoQuestionnaire().queryBuilder().where().eq("questionId", id).query();
		} catch (Exception ex) {
			Log.e(DatabaseHelper.class.getName(), "Get QUESTIONNAIRE", ex);
		}
		return questionnaireList;
	}
	
	public Questionnaire getQuestionnaire(int qid, String optId) {
		Questionnaire questionnaire = null;
		try {
			QueryBuilder<Questionnaire, Integer> queryBuilder = getDaoQuestionnaire().queryBuilder();
			queryBuilder.where()
					.eq("questionId", qid)
					.and()
					.like("optionId", optId);
			questionnaire = queryBuilder.queryForFirst();
		} catch (Exception ex) {
			Log.e(DatabaseHelper.class.getName(), "Get QUESTIONNAIRE", ex);
		}
		return questionnaire;
	}

	
	/**
	 * Returns an empty list when the query fails.
	 */
	public List<Questionnaire> getAllQuestionnaire() {
		List<Questionnaire> questList = new ArrayList<Questionnaire>();
		try {
			questList = getDaoQuestionnaire().queryForAll();
		} catch (Exception ex) {
			Log.e(DatabaseHelper.class.getName(), "Get Questionnaires", ex);
		}
		return questList;
	}
	
	public List<Questionnaire> getAllQuestionnaireToSync() {
		List<Questionnaire> questList = new ArrayList<Questionnaire>();
		try {
			// Questions 122 and 105 are left out of the set returned for sync.
			questList = getDaoQuestionnaire().queryBuilder().where().ne("questionId", 122).and().ne("questionId", 105).query();
		} catch (Exception ex) {
			Log.e(DatabaseHelper.class.getName(), "Get Questionnaires", ex);
		}
		return questList;
	}

	/**
	 * Returns null when no option matches both ids or the query fails.
	 */
	public QuestionnaireOptions getQuestionnaireOptions(String qId, String optId) {
		QuestionnaireOptions optionsValue = null;
		try {
			optionsValue = getDaoQuestionnaireOptions().queryBuilder().where()
					.eq("questionId", qId).and().eq("optionId", optId)
					.queryForFirst();
		} catch (Exception ex) {
			Log.e(DatabaseHelper.class.getName(), "Get QUESTIONNAIRE", ex);
		}
		
		return optionsValue;
	}

	public List<ActivityDetails> getAllActivities() {
		List<ActivityDetails> activitiesList = new ArrayList<ActivityDetails>();
		try {
			
			// Cardio entries come first in the result, then strength entries. Ids come from two
			// tables and may repeat, so setCardio(true) is what tells the two kinds apart.
			List<Cardio> cardioPreviousList = getDaoCardio().queryBuilder().where().eq("isJumpStart", true).query();
			
			for (Cardio info : cardioPreviousList) {
				ActivityDetails details = new ActivityDetails();
				details.setId(info.getId());
				details.setActivity(info.getActivity());
				details.setCalorie(null);
				details.setDescription(null);
				details.setDuration(null);
				details.setEcid(info.getEcid());
				details.setEstId(null);
				details.setExerciseName(info.getExerciseName());
				details.setJumpStart(info.isJumpStart());
				details.setKcal(info.getKcal());
				details.setRepetitions(null);
				details.setSets(null);
				details.setTime(info.getTime());
				details.setWeight(info.getWeight());
				details.setCardio(true);
				
				activitiesList.add(details);
			}
			
			List<Strength> strengthPreviousList = getDaoStrength().queryBuilder().where().eq("isJumpStart", true).query();

			// Strength entries never call setCardio, so they keep whatever default ActivityDetails
			// gives.
			for (Strength info : strengthPreviousList) {
				ActivityDetails details = new ActivityDetails();
				details.setId(info.getId());
				details.setActivity(info.getActivity());
				details.setCalorie(info.getCalorie());
				details.setDescription(info.getDescription());
				details.setDuration(info.getDuration());
				details.setEcid(null);
				details.setEstId(info.getEstId());
				details.setExerciseName(info.getExerciseName());
				details.setJumpStart(info.isJumpStart());
				details.setKcal(null);
				details.setRepetitions(info.getRepetitions());
				details.setSets(info.getSets());
				details.setTime(null);
				details.setWeight(info.getWeight());
				
				activitiesList.add(details);
			}

		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Get all activities list", e);
		}
		return activitiesList;
	}

	/**
	 * Builds the most recent jump-start activities, cardio first and then strength, from raw SQL
	 * rows.
	 */
	public List<ActivityDetails> getAllRecentActivities() {
		List<ActivityDetails> activitiesList = new ArrayList<ActivityDetails>();
		try {

			List<Cardio> cardioPreviousList = new ArrayList<Cardio>();
			
			// Raw query: the order of the selected columns must match the array indexes read below
			// (0 = id through 6 = weight). Only cardio rows with a matching activity row of
			// exerciseType 0 are kept. They are ordered by that activity row's id, newest first,
			// and capped at 3.
			String cardioQuery = "select id, ecid, exerciseName, activity, kcal, time, weight from cardio c where isJumpStart = 1 and ecid = (select exerciseId from activity where exerciseType = 0 and exerciseId = c.ecid) order by (select id from activity where exerciseType = 0 and exerciseId = c.ecid) desc limit 3";
			GenericRawResults<String[]> cardioResults = getDaoCardio().queryRaw(cardioQuery);
			List<String[]> cardioResultArray = cardioResults.getResults();
			for (String[] resultColumns : cardioResultArray) {
				Cardio info = new Cardio();
				info.setId(Long.valueOf(resultColumns[0]));
				info.setEcid(resultColumns[1]);
				info.setExerciseName(resultColumns[2]);
				info.setActivity(resultColumns[3]);
				info.setKcal(resultColumns[4]);
				info.setTime(resultColumns[5]);
				info.setWeight(resultColumns[6]);
				
				cardioPreviousList.add(info);
			}

			for (Cardio info : cardioPreviousList) {
				ActivityDetails details = new ActivityDetails();
				details.setId(info.getId());
				details.setActivity(info.getActivity());
				details.setCalorie(null);
				details.setDescription(null);
				details.setDuration(null);
				details.setEcid(info.getEcid());
				details.setEstId(null);
				details.setExerciseName(info.getExerciseName());
				details.setJumpStart(info.isJumpStart());
				details.setKcal(info.getKcal());
				details.setRepetitions(null);
				details.setSets(null);
				details.setTime(info.getTime());
				details.setWeight(info.getWeight());
				details.setCardio(true);
				
				activitiesList.add(details);
			}

			// Column positions matter: index 6 is isJumpStart and is skipped, because the WHERE
			// clause already limits rows to isJumpStart = 1. exerciseName is not selected, so it
			// stays unset on these rows.
			String strengthQuery = "select activity, calorie, description, duration, estId, id, isJumpStart, repetitions, sets, weight from strength s where isJumpStart = 1 and estid = (select exerciseId from activity where exerciseType = 0 and exerciseId = s.estid) order by (select id from activity where exerciseType = 0 and exerciseId = s.estid) desc limit 3";
			GenericRawResults<String[]> strengthResults = getDaoStrength()
					.queryRaw(strengthQuery);
			List<String[]> strengthResultArray = strengthResults.getResults();
			// At most 3 strength rows follow at most 3 cardio rows, so the result holds no more
			// than 6 entries.
			List<Strength> strengthPreviousList = new ArrayList<Strength>();
			for (String[] resultColumns : strengthResultArray) {
				Strength info = new Strength();
				info.setActivity(resultColumns[0]);
				info.setCalorie(resultColumns[1]);
				info.setDescription(resultColumns[2]);
				info.setDuration(resultColumns[3]);
				info.setEstId(resultColumns[4]);
				info.setId(Long.valueOf(resultColumns[5]));
				info.setJumpStart(true);
				info.setRepetitions(resultColumns[7]);
				info.setSets(resultColumns[8]);
				info.setWeight(resultColumns[9]);
				
				strengthPreviousList.add(info);
			}

			for (Strength info : strengthPreviousList) {
				ActivityDetails details = new ActivityDetails();
				details.setId(info.getId());
				details.setActivity(info.getActivity());
				details.setCalorie(info.getCalorie());
				details.setDescription(info.getDescription());
				details.setDuration(info.getDuration());
				details.setEcid(null);
				details.setEstId(info.getEstId());
				details.setExerciseName(info.getExerciseName());
				details.setJumpStart(info.isJumpStart());
				details.setKcal(null);
				details.setRepetitions(info.getRepetitions());
				details.setSets(info.getSets());
				details.setTime(null);
				details.setWeight(info.getWeight());
				
				activitiesList.add(details);
			}

		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Get all activities list", e);
		}
		return activitiesList;
	}

	/**
	 * Deletes every row in the Profile table, not just one user's row.
	 */
	public void clearUser() {
		try {
			TableUtils.clearTable(getConnectionSource(), Profile.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tables are cleared one at a time, with no transaction. If one clear fails, the tables
	 * cleared before it stay empty and the ones after it are skipped.
	 */
	public void clearPrevSyncData() {
		try {
			TableUtils.clearTable(getConnectionSource(), Strength.class);
			TableUtils.clearTable(getConnectionSource(), Cardio.class);
			TableUtils.clearTable(getConnectionSource(), Food.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false both when the table is empty and when the count fails.
	 */
	public boolean isProfilePresent() {
		boolean status = false;
		try {
			long countOf = getDaoProfile().countOf();
			if (countOf > 0)
				status = true;
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}
}

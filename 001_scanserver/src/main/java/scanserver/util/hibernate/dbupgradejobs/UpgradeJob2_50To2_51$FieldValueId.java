package scanserver.util.hibernate.dbupgradejobs;
